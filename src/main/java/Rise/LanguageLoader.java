package Rise;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the texts the program starts with: load() reads /Properties.txt and applies the settings
 * on lines whose first tab field occurs in the microedition.platform string; loadLanguage() reads
 * the translations from /Language.txt.
 */
public final class LanguageLoader
{

MsnRise midlet;
DataInputStream reader;
InputStream input;
String platform;

public LanguageLoader(MsnRise ui)
{
	platform = System.getProperty("microedition.platform");
	midlet = ui;
}


public  final void load()
throws Exception
{
	// If the resource is missing, reader stays null, and the read below throws. That exception is
	// caught and only logged.
	try
	{
		input = getClass().getResourceAsStream("/Properties.txt");
		reader = new DataInputStream(input);
	}
	catch(Exception _ex)
	{
	}
	try
	{
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

		int i;
		// readByte throws EOFException at end of stream rather than returning -1, so the loop
		// normally ends in the catch below.
		while ((i = reader.readByte()) != -1)
			if(i == 13)
			{
				// A CR ends a line. A line that only reaches EOF without a trailing CR is never
				// applied.
				String s = new String(bytestream.toByteArray(), "UTF-8");
				String plat = getTabField(s, 1);
				if (platform.indexOf(plat) != -1)
					applyLine( s);
				bytestream.reset();
			} else
			{
				// An LF is replaced by the byte after it, so the LF of a CRLF pair is dropped from
				// the next line.
				if(i == 10)
					i = reader.read();

			if(i != -1)
				bytestream.write(i);
			else
				break;
		}
	}
	catch(Exception exception)
	{
		System.err.println((new StringBuffer()).append("Language Hata Mesajı:").append(exception).toString());
	}
	try
	{
		if(input != null)
			input.close();
	}
	catch(Exception exception1)
	{
		System.err.println((new StringBuffer()).append("Language  Hata Mesajı input kapanirken:").append(exception1).toString());
	}
}


/**
 * Reads /Language.txt into MsnRise.translations: one CR-ended line a text, the English text and
 * its translation separated by a tab.
 */
public final void loadLanguage() throws Exception {
	try {
		input = getClass().getResourceAsStream("/Language.txt");
		reader = new DataInputStream(input);
	} catch (Exception e) {
	}

	try {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		int n1;
		while ((n1 = reader.readByte()) != -1) {
			if (n1 == '\r') // 13  CR
			{// buldum satiri
				String statment = new String(bs.toByteArray(), "UTF-8");

				// Each line is a key and a value separated by a tab
				int afterkey = statment.indexOf('\u0009');
				// A line without a tab (a blank line, say) holds no entry and is skipped.
				if (afterkey != -1) {
					String key = statment.substring(0, afterkey);
					String value = statment.substring(afterkey + 1);

					MsnRise.translations.put(key, value);
				}
				bs.reset();

			} else {
				if (n1 == '\n') {
					n1 = reader.read();
				}

				if (n1 == -1) {
					break;
				}

				bs.write(n1);
			}
		}
	} catch (Exception e) {
		System.err.println("Language Hata Mesaj\u0131:" + e);
	}

	try {
		if (input != null) {
			input.close();
		}
	} catch (Exception e) {
		System.err.println("Language  Hata Mesaj\u0131 input kapanirken:" + e);
	}
}


/**
 * Fields 3 and 4 set leftSoftKey and rightSoftKey. Fields 5 to 7 are only parsed. Any field that
 * fails to parse is left unchanged, and useSoftKeys is set regardless.
 */
private void applyLine(String s)
{
	System.out.println((new StringBuffer()).append("bulduk biseyler").append(s).toString());
	try
	{
		midlet.leftSoftKey = Integer.parseInt(getTabField(s, 3));
	}
	catch(Exception _ex)
	{
	}
	try
	{
		midlet.rightSoftKey = Integer.parseInt(getTabField(s, 4));
	}
	catch(Exception _ex)
	{
	}
	try
	{
		Integer.parseInt(getTabField(s, 5));
	}
	catch(Exception _ex)
	{
	}
	try
	{
		Integer.parseInt(getTabField(s, 6));
	}
	catch(Exception _ex)
	{
	}
	try
	{
		Integer.parseInt(getTabField(s, 7));
	}
	catch(Exception exception)
	{
	}
	midlet.useSoftKeys = true;
}




/**
 * Returns the text before the i-th tab, with i counted from 1. For "a\tb\tc", field 1 is "a" and
 * field 2 is "b". Text after the last tab is never returned, and a missing field gives "NA".
 */
private static String getTabField(String s, int i)
{
	int j = 0;
	int start = 0;
	for(int k = 0; k < s.length(); k++)
		if(s.charAt(k) == '\t')
		{
			j++;
			if(i == j)
			{
				return s.substring(start, k);
			}
			start = k + 1;
		}

	return "NA";
}


}
