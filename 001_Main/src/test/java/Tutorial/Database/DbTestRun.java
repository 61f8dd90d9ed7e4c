package Tutorial.Database;

import Main.Classes.DBConnectorFactory;
import Main.Classes.DbTestPlatform;
import Main.Classes.DBConnector.H2Connector;
import Main.Classes.DBConnector.PostGreConnector;
import Main.Classes.Util.CommonTimer;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs the tutorial plug-in as the platform does, behind the licence: dbTest, the factory, the
 * connectors and the timer made here and handed to the holder. Arguments: work folder, file with
 * the ini lines.
 */
public class DbTestRun {
	public static void main(String[] args) throws Exception {
		DbTestPlatform.start(Path.of(args[0]), Files.readString(Path.of(args[1])), new String[0],
				new DBConnectorFactory(), new H2Connector(), new PostGreConnector(), new CommonTimer(), new dbTest());
	}
}
