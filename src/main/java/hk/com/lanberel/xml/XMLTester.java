/*
 * Manual checks for the Simple XML setup. A lazily created shared instance offers methods that
 * parse bundled asset files into response models and write request messages to XML. Results are
 * kept in locals, and any Throwable's stack trace is printed instead of being asserted. Assets are
 * opened through ExtendedApplication's context, so the application must be initialised before
 * these run.
 */
package hk.com.lanberel.xml;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.xml.model.ccy_enq_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.portfolio_response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * XML TESTER
 * 
 */
public class XMLTester {

    private static XMLTester _instance;

    private XMLTester() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static XMLTester sharedTester() {
        if (_instance == null) {
            _instance = new XMLTester();
        }
        return _instance;
    }

    public void test01() {

    }

    /**
     * The same two-field record, once as XML and once as JSON, kept side by side.
     */
    public static final String xml = "<A><B>b</B><C>c</C></A>";
    public static final String json = "{\"B\":\"b\",\"C\":\"c\"}";

    private static final String testXML1 = "";

    /**
     * Decodes the stream as UTF-8 line by line and ends every line with '\n', so "a\r\nb" becomes
     * "a\nb\n". Any exception yields null, and the stream is left open for the caller to close.
     */
    private String readInputStreamIntoString(InputStream ins) {

        try {
            StringBuilder sb = new StringBuilder();

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    ins, "UTF-8"));

            for (String line = reader.readLine(); line != null; line = reader
                    .readLine()) {
                sb.append(line).append('\n');
            }

            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public final void test02() throws IOException {

        // All three assets are opened before parsing, so a missing one throws IOException out of
        // the method before any model is read.
        final InputStream xmlTestStream_xml_res_01 = ExtendedApplication
                .getAppContext().getAssets().open("xml_res_test_01.xml");
        final InputStream xmlTestStream_xml_res_02 = ExtendedApplication
                .getAppContext().getAssets().open("xml_res_test_02.xml");
        final InputStream xmlTestStream_xml_res_03 = ExtendedApplication
                .getAppContext().getAssets().open("xml_res_test_03.xml");

        try {
            // One Persister is reused and each read consumes its stream. Catching Throwable lets
            // the close calls below run even when parsing fails.
            Serializer serializer = new Persister();
            final client_auth_response carObj1 = serializer.read(
                    client_auth_response.class, xmlTestStream_xml_res_01);
            final String car1Str = "XMLTester 1 : " + carObj1.client_acc_code;

            final client_auth_response carObj2 = serializer.read(
                    client_auth_response.class, xmlTestStream_xml_res_03);
            final String car2Str = "XMLTester 2 : " + carObj2.client_acc_code;

            final client_auth_response carObj3 = serializer.read(
                    client_auth_response.class, xmlTestStream_xml_res_03);
            final String car3Str = "XMLTester 3 : " + carObj3.client_acc_code;

            final client_auth_response carObj4 = serializer.read(
                    client_auth_response.class, xmlTestStream_xml_res_02);
            final String car4Str = "XMLTester 3 : " + carObj3.client_acc_code;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        xmlTestStream_xml_res_01.close();
        xmlTestStream_xml_res_02.close();
        xmlTestStream_xml_res_03.close();
    }

    public final void test03() throws IOException {

        final InputStream xmlTestStream_xml_res_01 = ExtendedApplication
                .getAppContext().getAssets().open("xml_res_test_01.xml");
        final InputStream xmlTestStream_xml_res_02 = ExtendedApplication
                .getAppContext().getAssets().open("xml_res_test_02.xml");

        readInputStreamIntoString(xmlTestStream_xml_res_01);
        readInputStreamIntoString(xmlTestStream_xml_res_02);

        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The no-arg constructor fills the device, app and session fields, so the written XML
            // shows what a default request sends.
            final XMLRequestMessage carObj1 = new XMLRequestMessage();

            final Serializer serializer = new Persister();
            serializer.write(carObj1, baos);

            final String car1Str = "XMLTester 1 : " + baos.toString("UTF-8");
            baos.close();

            final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            {
                final XMLRequestMessage carObj2 = new XMLRequestMessage();
                // Nulling these shows optional elements dropping out: with required = false,
                // Simple XML writes no element for a null field.
                carObj2.password = null;
                carObj2.site = null;
                serializer.write(carObj2, baos2);
            }
            final String car2Str = "XMLTester 2 : " + baos2.toString("UTF-8");
            baos2.close();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs each asset base name with the model class it should parse into. All three calls share
     * one try block, so the first Throwable stops the remaining checks.
     */
    public final void testAllReponseObjectPositive() {
        try {
            testReponseObjectPositive("ccy_enq_response",
                    ccy_enq_response.class);
            testReponseObjectPositive("client_auth_response",
                    client_auth_response.class);
            testReponseObjectPositive("portfolio_response",
                    portfolio_response.class);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    public final void testReponseObjectPositive(final String xmlFileName,
            final Class<?> responseClass) {
    }
}
