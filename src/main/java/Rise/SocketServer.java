/*
 * Listens for incoming connections on a given connection string on its own thread, and hands each
 * one to a FileTransferThread. The constructor starts the thread and then adds itself to the
 * session's sessions vector. run opens the server connection. When clientMode is false, it reports
 * the local address through session.context before accepting. Errors inside the accept loop are
 * shown and followed by a 10 second pause, while errors from opening the connection end the thread
 * with a message.
 */
package Rise;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnectionNotifier;

public final class SocketServer implements Runnable
{

private MsnRise midlet;
String address;
SocketConnection socket;
/**
 * scn and scnn hold the same object opened in run: scn views it as a server socket, scnn as a
 * notifier.
 */
ServerSocketConnection scn;
StreamConnectionNotifier scnn;
/**
 * Checked before each accept; stop clears it.
 */
boolean running;
Thread t;
  boolean clientMode;
FileTransferThread session;
public SocketServer(MsnRise m,FileTransferThread fts,String in,boolean boolsessionMode)
{
	running = true;
	clientMode=boolsessionMode;
	session = fts;
	address = in;
	midlet = m;
	startThread();
	session.sessions.addElement(this);
}

private void startThread()
{
	t = new Thread(this);
	t.start();
}




public final void run()
{
	try
	{
		System.out.println((new StringBuffer()).append("server kuruluyorr...").append(address).toString());
		scnn = (StreamConnectionNotifier)Connector.open(address);
		scn = (ServerSocketConnection)scnn;
		System.out.println((new StringBuffer()).append("server kuruldu bekliyuorz").append(address).toString());
               
                if(!clientMode)//eger server baglanicaksa onun dondurdugu ip adresini kendi ip adresimiz oalrak goster
                {
                    session.context.localIp=scn.getLocalAddress();
                    session.context.sendAcceptWithIp();
                }

		
		while (running)
		{
			try {
			System.out.println("baglanti kurulack bklee");
			// acceptAndOpen blocks until a peer connects.
			socket = (SocketConnection)scn.acceptAndOpen();
			System.out.println("baglanti kurulduuuuuuuuuuuu");
			session.reportStatus("Yeni bağlantı oldu...", 2);
			// Each accepted socket replaces the last one in both this object and the session, so
			// stop closes only the latest.
			session.setSocket(socket);
			// start is called again on every accepted connection; FileTransferThread.start runs
			// it in a new Thread each time.
			session.start();
                         } catch (Exception e) {
                        midlet.session.showInfo((new StringBuffer()).append("hata soket server").append(e).toString(), 2);
                        System.out.println((new StringBuffer()).append("hata oldu server dongusunde").append(e).toString());
                       // The pause keeps a failing accept from retrying without delay. running is
                       // checked again only after the pause.
                       Thread.sleep(10000L);
                       }
		}
	}
	catch(SecurityException se)
	{
		midlet.session.showInfo("Bağlantıya izin verin.Telefonun java ayarlarını kullanarak sadece ilk seferinde sormasını sağlayabilirsiniz.", 2);
	}
	catch(ConnectionNotFoundException cnfe)
	{
		System.out.println((new StringBuffer()).append("trasnferSoket hatasi cn not found ").append(cnfe).toString());
		midlet.session.showInfo((new StringBuffer()).append("Bağlantı kurulamadı.").append(cnfe).toString(), 2);
		return;
	}
	catch(InterruptedIOException iioe)
	{
		midlet.session.showInfo((new StringBuffer()).append("Hata olu"+'ş'+"tu.run  iioe.=").append(iioe).toString(), 2);
		iioe.printStackTrace();
	}
	catch(IOException ioe)
	{
		System.out.println((new StringBuffer()).append("trasnferSoket hatasi ioe ").append(ioe).toString());
		// The exception's message text decides which notice is shown when opening fails.
		if("ServerSocket Open".equals(ioe.getMessage()))
		{
			midlet.session.showInfo((new StringBuffer()).append("Server, Port 5000 zaten kullanılıuor.").append(ioe).toString(), 2);
		} else
		{
			midlet.session.showInfo((new StringBuffer()).append("Hata olu"+'ş'+"tu.runda ioe.=").append(ioe).toString(), 2);
			ioe.printStackTrace();
		}
	}
	catch(Exception e)
	{
		System.out.println((new StringBuffer()).append("trasnferSoket hatasi   ").append(e).toString());
		e.printStackTrace();
		midlet.session.showInfo((new StringBuffer()).append("Hata olu"+'ş'+"tu.runda  e.=").append(e).toString(), 2);
	}
}



/**
 * Clears running, then closes the listener and the last accepted socket. If a blocked
 * acceptAndOpen fails as a result, the loop's catch pauses, and the loop then ends because running
 * is false.
 */
public final  void stop()
{
	this.running=false;
	if(scn != null)
	{
		System.out.println("scn");
		try
		{
			scn.close();
		}
		catch(Exception _ex)
		{
			midlet.session.showInfo((new StringBuffer()).append("scn ").append(_ex).toString(), 2);
		}
	}
	if(scnn != null)
	{
		System.out.println("scnn");
		try
		{
			scnn.close();
		}
		catch(Exception _ex)
		{
			midlet.session.showInfo((new StringBuffer()).append("scnn ").append(_ex).toString(), 2);
		}
	}
	if(socket != null)
	{
		System.out.println("transfer socket sc");
		try
		{
			socket.close();
		}
		catch(Exception _ex)
		{
			midlet.session.showInfo((new StringBuffer()).append("sc ").append(_ex).toString(), 2);
		}
	}
}


}
