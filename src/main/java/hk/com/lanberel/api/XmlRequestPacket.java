/*
 * Serialises an XMLRequestMessage to XML with a shared Simple XML Persister, becoming the
 * ProtocolMessage content that TradeServerConnection writes. When external-IP mode is on, prepare
 * stamps the current external IP into the message and asks for a refresh every tenth call. If a
 * session key exists, the XML is space-padded and Blowfish-encrypted. The byte header is
 * recomputed last.
 */
package hk.com.lanberel.api;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.xml.XMLRequestMessage;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.core.Persister;

public class XmlRequestPacket extends ProtocolMessage
{
    private static Persister serializer;
    /**
     * Counts only prepare calls made with external IP enabled. The 10th, 20th and later calls
     * trigger fetchExternalIp.
     */
    private static int sentCount = 0;

    private XMLRequestMessage requestMessage;

    public XmlRequestPacket()
    {
        if (serializer == null) serializer = new Persister();
        requestMessage = new XMLRequestMessage();
    }

    /**
     * Must run after the message fields are set and before the packet is queued. Returns false on
     * any exception, leaving content as it was.
     */
    public boolean prepare()
    {
        if (ExtendedApplication.getInstance().externalIpEnabled)
        {
            sentCount++;
            if (sentCount % 10 == 0) ExtendedApplication.getInstance().fetchExternalIp();
            requestMessage.inject_ip_address = ExtendedApplication.getInstance().getExternalIP();
        }
        try
        {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            serializer.write(requestMessage, outputStream);
            String requestXml = "XMLRequestMessage : " + outputStream.toString("UTF-8");

            if (!SessionManager.getInstance().getSessionKey().equals(""))
            {
                // Pad with spaces to a multiple of 8 bytes before encrypting
                int moduleus = outputStream.size() % 8;
                // Always adds 1 to 8 spaces: 19 bytes get 5 for 24, and 16 bytes get 8 for 24.
                int vala = 8 - moduleus;
                for (int kkk = 0; kkk < vala; kkk++)
                {
                    outputStream.write(32);
                }
                this.content = outputStream.toByteArray();
                String encryptionInfo = "encryption : "+content.length;

                this.content =   hk.com.lanberel.CommonUtils.encryptBlowfish( this.content );
            }
            else
            {


                this.content = outputStream.toByteArray();
            }

            outputStream.close();

            // Done after content is final, because the connection writes the header first.
            this.updateByteHeader();
            return true;
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        return false;
    }

    public XMLRequestMessage getRequestMessage()
    {
        return requestMessage;
    }
}
