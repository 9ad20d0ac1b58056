/*
 * Runs as a thread that reads the login server address from the headers of an HTTPS response and,
 * when one is found, stores it in the midlet, saves it through the session and has the session
 * send the auth ticket. connect opens the connection, and fetchLoginUrl reads the PassportURLs
 * header and builds an https address from its DALogin entry. abort closes that connection from
 * another thread, and connect then keeps the resulting IOException quiet. login is called
 * separately with a server address and credentials; it sends them in an Authorization header,
 * follows at most one redirect, and returns the from-PP value on success or an empty string
 * otherwise.
 */
package Rise;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;
import javax.microedition.pki.CertificateException;

public final class PassportLogin extends Thread
{
    private MsnRise app;

    private String loginUrl;

    /**
     * Open while connect waits for the response; abort closes it from another thread.
     */
    private HttpsConnection connection = null;

    private HttpsConnection loginConnection = null;

    /**
     * Set by abort so connect does not report the IOException caused by the close; connect clears
     * it again.
     */
    private boolean aborted;

    String passportUrl;

    public PassportLogin(MsnRise midlet, String url)
    {
        app = midlet;
        loginUrl = url;
        aborted = false;
    }

    /**
     * Drops the references held by this object.
     */
    public final void release()
    {
        app = null;
        loginUrl = null;
        connection = null;
        loginConnection = null;
        passportUrl = null;
    }

    public final void run()
    {
        connect();
    }

    public final void abort()
    {
        try
        {
            aborted = true;
            if (connection != null)
            {
                connection.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    private void connect()
    {
        try
        {
            connection = (HttpsConnection)Connector.open(loginUrl);

            // When the first read gives an empty address, one retry is made on the same
            // connection, which is still open if the header was missing or reading threw.
            passportUrl = fetchLoginUrl();
            if (passportUrl == null || passportUrl.equals(""))
            {
                passportUrl = fetchLoginUrl();
            }
            // Only a non-empty address is stored and saved, and only then is the auth ticket sent;
            // otherwise the thread ends without reporting anything.
            if (passportUrl != null && !passportUrl.equals(""))
            {
                app.loginServer = passportUrl;
                app.session.saveLoginServer(passportUrl);
                app.session.sendAuthTicket();
            }
        }
        catch (CertificateException ce)
        {
            app.session.showInfo("CertificateException: " + ce, 2);
            System.out.println("hata olustu yolla connect de ioe.=" + ce);
            ce.printStackTrace();
        }
        catch (IOException ioe)
        {
            // After an abort the IOException is expected and not reported; in either case the flag
            // is reset for a later run.
            if (!aborted)
            {
                try
                {
                    if (connection != null)
                    {
                        connection.close();
                    }
                }
                catch (IOException e)
                {
                }
                System.out.println("hata olustu yolla connect de ioe.=" + ioe);
                ioe.printStackTrace();
            }
            aborted = false;
        }
        catch (Exception e)
        {
            System.out.println("hata olustu yolla connect de ex" + e);
        }
    }

    private String fetchLoginUrl()
    {
        if (connection != null)
        {
            try
            {
                String strPassportURL = connection.getHeaderField("PassportURLs");
                System.out.println("strPassportURL::::" + strPassportURL);
                if (strPassportURL == null)
                {
                    return "";
                }
                String dalogin = extractParam("DALogin=", strPassportURL);
                StringBuffer sb = new StringBuffer();
                sb.append("https://").append(dalogin);
                String str = sb.toString();
                System.out.println("<<< Retrieving passport login server " + str);
                connection.close();
                connection = null;
                return str;
            }
            catch (Exception ex)
            {
                System.out.println("hata olustu get logni urlde" + ex);
                ex.printStackTrace();
                return "";
            }
        }
        System.out.println(" connection nullmus ");
        return "";
    }

    /**
     * Returns the text after key up to the next comma, or to the end when no comma follows: for
     * key "b=" and "a=1,b=two,c=3" it gives "two". A missing key gives an empty string, and so
     * does a null s, because the exception it causes is caught.
     */
    private static String extractParam(String key, String s)
    {
        try
        {
            int i = 0;
            int j = 0;
            i = s.indexOf(key);
            if (i < 0)
            {
                return "";
            }
            i += key.length();
            j = s.indexOf(',', i);
            if (j < 0)
            {
                // the last field: its value runs to the end
                return s.substring(i);
            }
            return s.substring(i, j);
        }
        catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns an empty string when any argument is null; the fourth argument is appended after the
     * credentials as further header fields.
     */
    final String login(String url, String user, String password, String str)
    {
        if (url == null || user == null || password == null || str == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("Passport1.4 OrgVerb=GET,OrgURL=http%3A%2F%2Fmessenger%2Emsn%2Ecom,sign-in=").append(user).append(",pwd=").append(password).append(",").append(str);
        str = sb.toString();
        try
        {
            loginConnection = (HttpsConnection)Connector.open(url);
            loginConnection.setRequestProperty("Authorization", str.trim());
            System.out.println(">>> Starting login");
            // A Location header sends the login elsewhere: the address is cut to start at its
            // first "https" and the same header is sent there once, so only one redirect is
            // followed.
            String s = loginConnection.getHeaderField("Location");
            if (s != null)
            {
                System.out.println(">>> loacatipn===" + s);
                System.out.println("<<< Server request redirecting login ");
                if (s.indexOf("http") != -1)
                {
                    s = s.substring(s.indexOf("https"));
                }
                System.out.println(">>> Redirecting login to " + s);
                loginConnection.close();
                loginConnection = null;
                loginConnection = (HttpsConnection)Connector.open(s);
                loginConnection.setRequestProperty("Authorization", str);
            }
            // Login counts as successful only when da-status is exactly "success". The from-PP
            // value loses its first and last characters, so "\"abc\"" becomes abc; a value shorter
            // than two characters makes substring throw, which ends in the empty return below.
            String authinfo = loginConnection.getHeaderField("Authentication-Info");
            loginConnection.close();
            loginConnection = null;
            if (extractParam("da-status=", authinfo).compareTo("success") == 0)
            {
                String fpp = extractParam("from-PP=", authinfo);
                if (fpp != null)
                {
                    fpp = fpp.substring(1, fpp.length() - 1);
                }
                return fpp;
            }
            return "";
        }
        catch (Exception e)
        {
        }
        return "";
    }
}
