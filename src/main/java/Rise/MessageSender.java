/*
 * Sends text and byte data to a DataOutputStream on its own thread, which each constructor starts
 * at once. sendLine, sendText and sendBytes store the bytes in sendbytes and call notify. run
 * holds the object's monitor except while in wait(); it writes and flushes the bytes, then clears
 * the buffer. stopSending ends the loop. Write errors are reported through report and do not stop
 * the thread.
 */
package Rise;

import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageSender
	extends Thread
{


private DataOutputStream out;
private byte sendbytes[];
MsnRise midlet;
MsnSocketThread chat;
boolean running;

public MessageSender(MsnRise ui, DataOutputStream os)
{
	running = true;
	out = os;
	midlet = ui;
	start();
}

public MessageSender(MsnRise ui,MsnSocketThread chatthread,DataOutputStream os)
{
	running = true;
	midlet = ui;
	chat = chatthread;
	out = os;
	start();
}


public final synchronized void sendLine(String s)
{
	try
	{
		System.out.println((new StringBuffer()).append(">>>>    ").append(s).toString());
		// The line gets CR LF appended before UTF-8 encoding; sendText sends its text without
		// adding anything.
		sendbytes = ((new StringBuffer()).append(s).append("\r\n")).toString().getBytes("UTF-8");
	}
	catch(Exception e)
	{
		report((new StringBuffer()).append("Hata:Sender'da UTF-8 encoding").append(e).toString(), 2);
		System.out.println((new StringBuffer()).append("hata olustu ecocede ederken").append(e).toString());
	}
	notify();
}



public final synchronized void sendText(String s)
{
	try
	{
		System.out.println((new StringBuffer()).append(">>>>").append(s).toString());
		sendbytes = s.getBytes("UTF-8");
	}
	catch(Exception e)
	{
		report((new StringBuffer()).append("Hata:Sender'da UTF-8 encoding").append(e).toString(), 2);
		System.out.println((new StringBuffer()).append("hata olustu ecocede ederken").append(e).toString());
	}
	notify();
}


public final synchronized void sendBytes(byte[] bytes)
{
	sendbytes = bytes;
	notify();
	midlet.session.updateTickState(false, true);
}


public final synchronized void run()
{
	while (running)
	{
		if (sendbytes == null)
		{
			try
			{
				// wait releases the monitor, so a sender can enter only while run is waiting.
				// While a write is in progress, senders block.
				wait();
			}
			catch (InterruptedException e)
			{
				report((new StringBuffer()).append("Hata:senderin icinde interrupted=").append(e).toString(), 2);
				System.out.println((new StringBuffer()).append("senderin icinde interrupted=").append(e).toString());
			}
		}
		// Waking with nothing to send ends the thread. stopSending clears the buffer first to trigger
		// this.
		if (sendbytes == null)
			return;
		// A failed write is reported, but the loop continues. The buffer is still cleared below,
		// so those bytes are dropped.
		try
		{
			out.write(sendbytes);
			out.flush();
		}
		catch (IOException e)
		{
			report((new StringBuffer()).append("Hata:senderin icinde ioexception=").append(e).toString(), 2);
			System.out.println((new StringBuffer()).append("senderin icinde ioexception=").append(e).toString());
			e.printStackTrace();
		}
		// Clearing the buffer makes the next pass wait again instead of resending the same bytes.
		sendbytes = null;
	}
}


public final synchronized void stopSending()
{
	
	running = false;
	sendbytes = null;
	notify();
}


private void report(String s, int type)
{
	// Errors go to the chat thread when the second constructor supplied one, and otherwise to the
	// session's info display.
	if (chat != null)
		chat.showMessage(s,type);
	else
		midlet.session.showInfo(s,type);
}

}
