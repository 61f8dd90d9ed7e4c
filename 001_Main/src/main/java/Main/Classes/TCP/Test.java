/*
 * Runs a demo NIOServer whose input callback queues the sending connection's name in ll. A Delayer
 * thread moves names from ll into ll2, and an AnotherDelayer thread takes each name from ll2,
 * looks it up in the server's connection table and sends the name back to that connection. A Swing
 * timer notifies both lists every 100 ms, so a worker that began waiting after a notify still
 * wakes up.
 */
package Main.Classes.TCP;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.Timer;

public class Test {	
	public static void main(String[] args) {

		try {
			// Arguments: port (0, any free one, when absent) and address to bind (all interfaces
			// when absent).
			NIOServer nS = new NIOServer(new iServerCallbacks() {
				@Override
				public void onStartup() {
					System.out.println("Starting up.");
				}
				@Override
				public void onShutdown() {
					System.out.println("Shutting down.");
				}
				@Override
				public void onConnect(iSingleConnection ss) {
					System.out.println(ss.getName() + " signing on.");
				}
				@Override
				public void onDisconnect(iSingleConnection ss) {
					System.out.println(ss.getName() + " signing off.");
				}

				@Override
				public int onInputLine(iSingleConnection ss, byte[] data) {
					
					// Queues the name once per received chunk, so a connection that sends three
					// chunks gets its name echoed three times.
					Test.add(ss.getName());
					
					System.out.println("Received: " + data.length + " bytes from "+ss.getName()+"\n\r");
					return data.length;
				}

			}, null, args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null, 4096);
			
			Test t = new Test();
			
			// Delayer and AnotherDelayer are inner classes, so they need an enclosing Test
			// instance; the lists they share are static.
			Delayer de = t.new Delayer();
			Thread d = new Thread(de);
			d.start();
			
			AnotherDelayer de2 = t.new AnotherDelayer(nS);
			Thread d2 = new Thread(de2);
			d2.start();

			// The server listens on its own thread.
			new Thread(nS).start();
			
			t.startTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	private void startTimer(){
		
		Timer m_stateTime = new Timer(100, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                						
				synchronized (ll) {
					// Wakes the worker even when nothing was added, covering a notify sent while
					// it was not yet waiting; the worker then finds the list empty or drains it.
					ll.notify();
				}
				
				synchronized (ll2) {
					ll2.notify();
				}
            }
        });
        m_stateTime.start();		
	}
	
	static LinkedList<String> ll = new LinkedList<String>();
	
	public static void add(String s){
		
		synchronized (ll) {
			System.out.println("+1 Added message "+s);
			ll.add(s);
			ll.notify();
		}
	}
	
	public class Delayer implements Runnable{

		@Override
		public void run() {
			while(true){
				synchronized (ll) {
					try {
						ll.wait();
					} catch (InterruptedException e) {
					}
					if(ll.size()>0)
						System.out.println("Waiting finished "+ll.size());
					// Runs while still holding ll, and add2 takes ll2 inside it, so here the locks
					// are taken in the order ll, then ll2.
					while(ll.size()>0){
						String str = ll.removeFirst();
						
						add2(str);
					}
				}
			}
		}
	}
	
	static LinkedList<String> ll2 = new LinkedList<String>();
	
	public static void add2(String s){
		
		synchronized (ll2) {
			System.out.println("+2 Added message "+s);
			ll2.add(s);
			ll2.notify();
		}
	}
	
	
	public class AnotherDelayer implements Runnable{
		
		private NIOServer server = null;
		
		public AnotherDelayer(NIOServer s){
			server = s;
		}

		@Override
		public void run() {
			while(true){
				synchronized (ll2) {
					try {
						ll2.wait();
					} catch (InterruptedException e) {
					}
					if(ll2.size()>0)
						System.out.println("AnotherDelayer Waiting finished "+ll2.size());
					while(ll2.size()>0){
						String str = ll2.removeFirst();
						
						// Looks the connection up by the name queued in add; a name with no entry
						// yields null and is dropped.
						iSingleConnection u = this.server.getTableOfConnections().get(str);
						if(u == null)
							continue;
						u.send(str.getBytes());
					}
				}
			}
		}
	}
}
