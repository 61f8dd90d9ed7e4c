package Main.Remote;

import Main.Classes.BasePlugin;
import Main.Interfaces.iPluginHolder;
import Main.Remote.ParamModification.Module.ParamEditor;
import Main.Remote.TableView.Module.DBView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 * RMI entrance: creates the parameter editor and the table view, starts them with the holder and
 * binds them as "ParamEditor" and "DBView" in an RMI registry on rmi.ipaddress:rmi.port.
 */
public class RMIEntrance extends BasePlugin {

	final static String SECTION = "rmi";

	private Registry registry = null;
	private ParamEditor paramEditor = null;
	private DBView dbView = null;

	@Override
	public void Start(iPluginHolder ph) throws Exception {
		super.Start(ph);
		final InetAddress address = InetAddress.getByName(getParam().getKeyValue(SECTION, "ipaddress", "127.0.0.1"));
		// The RMI sockets of the process listen on that address only, and stubs point to it.
		System.setProperty("java.rmi.server.hostname", address.getHostAddress());
		if (RMISocketFactory.getSocketFactory() == null) {
			RMISocketFactory.setSocketFactory(new RMISocketFactory() {
				public ServerSocket createServerSocket(int port) throws IOException {
					return new ServerSocket(port, 0, address);
				}

				public Socket createSocket(String host, int port) throws IOException {
					return new Socket(host, port);
				}
			});
		}
		paramEditor = new ParamEditor() {}; // the constructors are protected
		paramEditor.Start(ph);
		dbView = new DBView() {};
		dbView.Start(ph);
		registry = LocateRegistry.createRegistry(getParam().getKeyIntValue(SECTION, "port", 1099));
		registry.rebind("ParamEditor", paramEditor);
		registry.rebind("DBView", dbView);
	}

	@Override
	public void Stop() {
		try {
			UnicastRemoteObject.unexportObject(paramEditor, true);
			UnicastRemoteObject.unexportObject(dbView, true);
			UnicastRemoteObject.unexportObject(registry, true);
		} catch (Exception e) {
			// not exported
		}
		super.Stop();
	}

	@Override
	public int getPriority() {
		return 90;
	}

	@Override
	public String getShortName() {
		return "RMIentrance";
	}
}
