/*
 * Builds a SOAP envelope from the method name, the namespace and the parameters added so far. It
 * posts the envelope over HTTP to Server plus WebServicePath with the SOAPAction header, and
 * returns the raw response body decoded as UTF-8. Set the public fields and call AddParameter
 * before calling sendRequest. Parameters are never cleared, so a second call sends them again.
 */
package PeltaVik.Mobile;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts one SOAP 1.1 call to the library's web service and returns the response body.
 */
public class SoapRequestBuilder {
	public String Server = "";
	public String MethodName = "";
	public String XmlNamespace = "";
	public String WebServicePath = "";
	public String SoapAction = "";
	/**
	 * Name and value pairs are kept in the order they were added; each one becomes a child element
	 * of the method element.
	 */
	private final ArrayList<String[]> Parameters = new ArrayList<String[]>();

	public void AddParameter(String Name, String Value) {
		Parameters.add(new String[] { Name, Value });
	}

	public String sendRequest() throws Exception {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		body.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		body.append("<soap:Body><").append(MethodName).append(" xmlns=\"").append(XmlNamespace).append("\">");
		for (String[] p : Parameters) {
			// Each pair is written as an element named by the pair's name and holding the escaped
			// value. A null value gives an empty element.
			body.append('<').append(p[0]).append('>').append(escape(p[1])).append("</").append(p[0]).append('>');
		}
		body.append("</").append(MethodName).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + Server + WebServicePath).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", SoapAction);
			OutputStream os = conn.getOutputStream();
			os.write(body.toString().getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			// readAllBytes reads until the server closes the stream. An error status makes
			// getInputStream throw, and the exception leaves sendRequest after the finally block
			// disconnects.
			String response = new String(is.readAllBytes(), "UTF-8");
			is.close();
			return response;
		} finally {
			conn.disconnect();
		}
	}

	private static String escape(String value) {
		if (value == null)
			return "";
		// "&" is replaced first so that the "&" added by the later replacements is not escaped
		// again; for example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
