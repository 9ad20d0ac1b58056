/*
 * Writes image bytes as numbered JPEG files into a folder under a file-system root. It reports the
 * saved path, or an error, through the callback canvas's status field. The constructor picks the
 * root. save stores the bytes and runs saveImage, which creates the folder when it is absent,
 * scans existing names for the highest three-digit sequence and writes the file with the next one.
 */
package Rise;

import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class ImageSaver
{
	private String saveRoot;
	/**
	 * Highest sequence number seen so far. It is never reset, so it carries over between saves on
	 * the same instance.
	 */
	int counter = 0;
        String fileName="";
        FileConnection file;
        String folderName = "MsnRiseIMG/";
        byte[] data;
        ImageCanvas callback;

	public ImageSaver(AppController session, ImageCanvas callback)
	{
		this.callback = callback;
		saveRoot = "/";
		try
		{
			// Each listed root overwrites saveRoot, so the last root listed is kept; with no roots
			// the value stays "/".
			for(Enumeration element = FileSystemRegistry.listRoots(); element.hasMoreElements();)	{
				String root = (String)element.nextElement();
				saveRoot = root+folderName;
			}
		}catch(SecurityException e)
		{
			callback.status = "izin verin";
		}catch(Exception e)
		{
			System.out.println("Exception"+e);
			callback.status = "hata olustu kaydedemedi..";
		}
	}

	private void saveImage()
	{
		String prefix = "MsnRise_";
		int number = 0;

		try
		{
			file = (FileConnection)Connector.open("file://localhost/"+saveRoot,Connector.READ);
			if(!file.exists())
			{
				file.close();
				file = (FileConnection)Connector.open("file://localhost/"+saveRoot,Connector.READ_WRITE);
				file.mkdir();
			}

			for(Enumeration element = file.list(); element.hasMoreElements();)
			{
				String filename = (String)element.nextElement();
				// With the 8-character prefix a name needs at least 15 characters, as in
				// MsnRise_007.jpg, whose digits 007 parse to 7.
				if(filename.length() >= prefix.length() + 3 + 4) //name + seq + extension with dot
				{
					if(filename.substring(0,prefix.length()).equals(prefix))
					{
						number = Integer.parseInt(filename.substring(prefix.length(),prefix.length()+3));
						updateCounter(number);
					}
				}
			}
			fileName = prefix + nextSequence() + ".jpg";
			file.close();
			file = (FileConnection)Connector.open("file://localhost/"+saveRoot+fileName,Connector.WRITE);
			file.create();
			OutputStream os = file.openOutputStream();
			os.write(data);
			os.close();
			file.close();
			callback.status = saveRoot+fileName;
		}catch(SecurityException e)
		{
			callback.status = "izin verin";
		}
		catch(Exception e)
		{
			System.out.println("hata dosya kaydet.."+e);
			callback.status = "Hata kaydedemedi..";
		}
	}

	private void updateCounter(int num)
	{
		if(num > counter)
			counter = num;
	}

	public void save(byte[] bytes)
	{
		this.data = bytes;
		saveImage();
	}

	/**
	 * Increments first, then zero-pads to three digits: counter 6 yields "007", 42 yields "043",
	 * and 999 yields an unpadded "1000".
	 */
	private String nextSequence()
	{
		counter++;
		if(counter < 10)
			return "00"+counter;
		else if(counter < 100)
			return "0"+counter;
		else
			return counter+"";
	}
}
