/*
 * Opens a network link on its own thread. As a server it accepts connections on a fixed port and
 * hands each one to a file-transfer worker; as a client it connects to the midlet's login address
 * and starts the session reader. The constructor starts the thread at once, so the midlet and
 * isServer are set before startThread. Failures are reported through the session's showInfo, and
 * most of them also stop the session. closeServerSocket ends the accept loop and closes the
 * listening connection.
 */
package Rise;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class SocketHandler implements Runnable
{
	private MsnRise midlet;
            String serverAddress="socket://:5001";
            SocketConnection clientSocket;
            ServerSocketConnection serverSocket;
            StreamConnectionNotifier notifier;
	Thread thread;
	boolean isServer;
	/**
	 * When set, the client waits 5 seconds before connecting.
	 */
	boolean retryOnStart=false;
	FileTransferThread worker;
	
	public SocketHandler(MsnRise midlet,boolean swServer)
        {

            this.midlet=midlet;
            isServer=swServer;
            startThread();
        }

        public void startThread()
	{
		thread=new Thread(this);
		thread.start();
	}

	public void run()
	{try
		{
			if(isServer)
			{
                            System.out.println("server kuruldu bekliyuorz"+serverAddress);
				// The listening connection is opened through the generic connector and cast to
				// ServerSocketConnection, so notifier and serverSocket refer to the same object.
				notifier=(StreamConnectionNotifier)Connector.open("socket://:40000");
				serverSocket=(ServerSocketConnection) notifier;
				// The accept loop runs until closeServerSocket. An accept error is reported, the
				// thread waits 10 seconds, and the loop tries again.
				while(isServer)
				{
					try{
System.out.println("baglanti kurulack bklee");
						// Blocks until a client connects. Because closeServerSocket clears
						// isServer, the loop ends once this call returns or fails and the
						// 10-second wait passes.
						clientSocket=(SocketConnection)serverSocket.acceptAndOpen();
System.out.println("baglanti kurulduuuuuuuuuuuu");
						worker.reportStatus("Yeni bağlantı oldu...",2);
						worker.setSocket(clientSocket);
						worker.start();
					}catch(Exception e)
					{
						midlet.session.showInfo("hata soket server"+e,2);
                                                System.out.println("hata oldu server dongusunde"+e);
						Thread.sleep(10000);
					}
				}
			}else
			{
				if(retryOnStart) Thread.sleep(5000);
				// The connection is handed to the session before startReader, so the reader has a
				// socket to read from.
				clientSocket=(SocketConnection)Connector.open(midlet.loginIp);
				midlet.session.setConnection(clientSocket);
				midlet.session.startReader();
			}
		}catch(SecurityException e) {
			midlet.session.showInfo("Bağlantıya izin verin.Telefonun java ayarlarını kullanarak sadece ilk seferinde sormasını sağlayabilirsiniz.",2);
			midlet.session.stopSession();
		}catch(ConnectionNotFoundException e)
		{
			// Resets the stored login address to a default server address before reporting and
			// stopping the session.
			midlet.session.saveLoginIp("socket://messenger.hotmail.com:1863");
			if(isServer)
			{
				midlet.session.showInfo("Bağlantı kurulamadı."+e,2);
			}else
			{
				midlet.session.showInfo("Client , Önce Server çalışmalı."+e,2);
			}
			midlet.session.stopSession();

		}catch(InterruptedIOException iioe)
		{
			midlet.session.showInfo("Hata oluştu.run  iioe.="+iioe,2);
			iioe.printStackTrace();
			midlet.session.stopSession();
		}catch(IOException ioe)
		{
			midlet.session.saveLoginIp("socket://messenger.hotmail.com:1863");
			// An error with this exact message is treated as the port already being in use; every
			// other I/O error gets the generic report.
			if("ServerSocket Open".equals(ioe.getMessage()))
			{
				midlet.session.showInfo("Server, Port 5000 zaten kullanılıuor."+ioe,2);
				midlet.session.stopSession();
			}
			else
			{
				midlet.session.showInfo("Hata oluştu.runda ioe.="+ioe,2);
                                ioe.printStackTrace();
				midlet.session.stopSession();
			}
		}
                catch(Exception e)
		{
			// Unlike the cases above, this path reports the error but does not stop the session.
			e.printStackTrace();
			midlet.session.showInfo("Hata oluştu.runda  e.="+e,2);
		}


	}

	public void closeServerSocket(){
            // Cleared before closing so the accept loop will not start another accept. Each close
            // has its own try, so a failure on one still lets the other run.
            isServer=false;
            if (this.serverSocket!=null){
                System.out.println("scn");
                try {
                    this.serverSocket.close();
                } catch (Exception ex) {
                    midlet.session.showInfo("scn "+ex, 2);
                }
                
            }
            if (this.notifier!=null){
                System.out.println("scnn");
                try {
                    this.notifier.close();
                } catch (Exception ex) {
                    midlet.session.showInfo("scnn "+ex, 2);
                }
                
            }
        }

}
