/*
 * Stand-in for the library's server (see ../shared/SERVER.md): a small HTTP server that answers the
 * app's REST and SOAP requests by computing from the data in stubs/library.txt and from what earlier
 * requests changed. The app reaches it as an HTTP proxy (http.proxyHost/http.proxyPort). Tests start
 * it in-process; alone it runs as `cd stubs && java server/LibraryServer.java [port]`.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class LibraryServer {
	private static final String NO_IMAGE = "/resource/images/sub/noimg_67.gif";

	/** The data's sections: each a list of tab-separated rows. */
	public final Map<String, List<String[]>> data = new HashMap<>();
	public final Map<String, String> settings = new HashMap<>();
	private final ServerSocket socket;
	private int nextRequestNo = 1;

	public LibraryServer(int port) throws IOException {
		load();
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread acceptor = new Thread(this::accept, "LibraryServer");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts the stub on the port the JVM's http.proxyPort names. */
	public static LibraryServer start() throws IOException {
		return new LibraryServer(Integer.parseInt(System.getProperty("http.proxyPort", "18431")));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18431;
		new LibraryServer(port);
		System.out.println("library server stand-in on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void load() throws IOException {
		File file = new File(System.getProperty("stub.data", "stubs/library.txt"));
		if (!file.exists())
			file = new File("library.txt");
		List<String[]> section = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				section = new ArrayList<>();
				data.put(line.substring(1, line.indexOf(']')), section);
			} else {
				section.add(line.split("\t", -1));
			}
		}
		for (String[] row : data.get("settings"))
			settings.put(row[0], row[1]);
	}

	// ---------------------------------------------------------------- HTTP

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				new Thread(() -> serve(client)).start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try (client) {
			InputStream in = client.getInputStream();
			String requestLine = readLine(in);
			int contentLength = 0;
			String header;
			// Only a Content-Length header frames the request body in this stub, so a chunked
			// request body is never read, unlike an HTTP/1.1 server, which must accept chunked
			// transfer coding.
			while (!(header = readLine(in)).isEmpty()) {
				if (header.toLowerCase().startsWith("content-length:"))
					contentLength = Integer.parseInt(header.substring(15).trim());
			}
			String body = new String(in.readNBytes(contentLength), StandardCharsets.UTF_8);
			String[] parts = requestLine.split(" ");
			String target = requestLine.substring(parts[0].length() + 1, requestLine.lastIndexOf(' '));
			if (target.startsWith("http://"))
				target = target.substring(target.indexOf('/', 7));
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			Map<String, String> query = new HashMap<>();
			if (q >= 0) {
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						query.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			byte[] answer;
			String type = "application/json; charset=utf-8";
			int status = 200;
			synchronized (this) {
				if (path.startsWith("/cover/") || path.equals(NO_IMAGE)) {
					answer = image(path);
					type = path.endsWith(".gif") ? "image/gif" : "image/png";
				} else if (path.equals("/apk/Server.ini")) {
					answer = ("Version=" + settings.get("version") + "\n").getBytes(StandardCharsets.UTF_8);
					type = "text/plain";
				} else if (path.equals("/BLO/LentService.asmx")) {
					answer = soap(body).getBytes(StandardCharsets.UTF_8);
					type = "text/xml; charset=utf-8";
				} else {
					String d = route(path.substring(path.lastIndexOf('/') + 1), query);
					if (d == null) {
						status = 404;
						d = "not found";
					}
					answer = ("{\"d\":" + d + "}").getBytes(StandardCharsets.UTF_8);
				}
			}
			OutputStream out = client.getOutputStream();
			// Every status other than 200 gets the reason phrase "Not Found", and each connection
			// carries exactly one request and reply before it closes, so clients cannot reuse it
			// for keep-alive.
			out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
					+ "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r')
				line.write(c);
		}
		return line.toString(StandardCharsets.UTF_8);
	}

	private static String decode(String value) {
		return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	/** A string field of the raw JSON the app puts in a query value. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\":\\[?\"([^\"]*)\"").matcher(json == null ? "" : json);
		return m.find() ? m.group(1) : "";
	}

	// ---------------------------------------------------------------- REST

	private String route(String method, Map<String, String> q) {
		switch (method) {
		case "Login": {
			String[] user = find("users", 0, decode(q.get("userid")));
			if (user == null || !user[1].equals(decode(q.get("userpw"))))
				return "null";
			return obj("CcName", user[3], "CdName", user[4], "ChName", user[5], "Idno", user[0], "Loc2",
					decode(q.get("loc")), "Name", user[2], "Pwd", user[1]);
		}
		case "Search": {
			String arg = q.get("SearchArg");
			String text = decode(field(arg, "SearchText"));
			List<String[]> found = books(b -> b[1].contains(text) || b[2].contains(text) || b[3].contains(text));
			found.sort(Comparator.comparing((String[] b) -> b[1]).reversed());
			return page(found, Integer.parseInt(field(arg, "StartPos")) - 1,
					Integer.parseInt(field(arg, "DisplayCount")));
		}
		case "CurrentSearch": {
			LocalDate from = LocalDate.parse(q.get("sDate")), to = LocalDate.parse(q.get("eDate"));
			List<String[]> found = books(b -> !date(b[4]).isBefore(from) && !date(b[4]).isAfter(to));
			found.sort(Comparator.comparing((String[] b) -> date(b[4])).reversed());
			int count = Integer.parseInt(q.get("DisplayCount"));
			return page(found, (Integer.parseInt(q.get("page")) - 1) * count, count);
		}
		case "SearchISBN": {
			String[] book = find("books", 0, field(q.get("Msg"), "Cno"));
			String img = book != null && !book[5].equals("-") ? "http://images.example/cover/" + book[0] + ".png" : "";
			return "[" + obj("IMG1", img, "IMG2", "", "IMG3", "") + "]";
		}
		case "SearchDetail":
			return detail(q.get("Cno"));
		case "GetUserLibrary":
			return userLibrary(decode(q.get("Idno")));
		case "ChkReserved":
			return str(reserveRefusal(decode(q.get("UsrId")), q.get("rno")));
		case "DoReserved": {
			String id = decode(q.get("UsrId"));
			String refusal = reserveRefusal(id, q.get("rno"));
			if (refusal.isEmpty())
				data.get("reservations").add(new String[] { id, q.get("rno"), LocalDate.now().toString(), "-" });
			return str(refusal);
		}
		case "ChkReLent":
			return str(renewRefusal(decode(q.get("UsrId")), q.get("rno")));
		case "GetReLentType":
			return str(settings.get("relenttype"));
		case "DoReLent":
		case "WebReLent": {
			String[] loan = find("loans", 1, q.get("rno"));
			String refusal = loan == null ? "대출중인 자료가 아닙니다." : renewRefusal(loan[0], loan[1]);
			if (refusal.isEmpty()) {
				loan[3] = date(loan[3]).plusDays(14).toString();
				loan[4] = "1";
			}
			return str(refusal);
		}
		case "GetBoardList": {
			List<String> posts = data.get("board").stream().map(this::post).collect(Collectors.toList());
			return "{\"Board\":[" + String.join(",", posts) + "]}";
		}
		case "GetBoardCont": {
			String[] post = find("board", 0, field(q.get("Msg"), "Seq"));
			return "[" + (post == null ? "" : post(post)) + "]";
		}
		case "GetCtype":
			return "[" + data.get("ctypes").stream().map(t -> obj("Description", t[1], "CType", t[0]))
					.collect(Collectors.joining(",")) + "]";
		case "SearchNaver": {
			String[] item = find("market", 0, q.get("isbn"));
			return "[" + (item == null ? "" : obj("Title", item[1], "AuthInfo", item[2], "Publisher", item[3],
					"ISBN", item[0], "Price", item[4], "IMG", "")) + "]";
		}
		case "LibReqSave": {
			String isbn = decode(q.get("Isbn"));
			if (find("books", 7, isbn) != null)
				return obj("ReqNo", "-1");
			String no = String.valueOf(nextRequestNo++);
			data.computeIfAbsent("requests", k -> new ArrayList<>()).add(new String[] { no, decode(q.get("Idno")),
					decode(q.get("CType")), decode(q.get("Title")), decode(q.get("Auth")), decode(q.get("Pub")),
					decode(q.get("Price")), isbn });
			return obj("ReqNo", no);
		}
		default:
			return null;
		}
	}

	private String page(List<String[]> found, int start, int count) {
		List<String> rows = new ArrayList<>();
		for (int i = Math.max(start, 0); i < found.size() && i < start + count; i++) {
			String[] b = found.get(i);
			rows.add(obj("Cno", b[0], "Title", b[1], "Auth", b[2], "Publish", b[3]));
		}
		return "{\"CountTotal\":\"" + found.size() + "\",\"SearchList\":[" + String.join(",", rows) + "]}";
	}

	private String detail(String cno) {
		String[] book = find("books", 0, cno);
		List<String> copies = new ArrayList<>();
		for (String[] c : data.get("copies")) {
			if (!c[1].equals(cno) && !c[1].startsWith(cno + "_"))
				continue;
			String[] loan = find("loans", 1, c[0]);
			String lentType = loan != null ? "대출중^" + date(loan[3])
					: c[5].equals("nolend") ? "대출불가^<br>관내열람용" : "";
			long reserved = data.get("reservations").stream().filter(r -> r[1].equals(c[0])).count();
			copies.add(obj("Rno", c[0], "Cno", c[1], "Byulchi", "", "CopyVol", c[3], "LocalCode", c[2], "Pos", c[4],
					"LentType", lentType).replaceFirst("}$", ",\"ReservedCount\":" + reserved + "}"));
		}
		String files = book != null && book[6].equals("1") ? obj("TypeCode", "7") : "";
		String info = book == null ? "" : obj("Title", "저자", "Content", book[2]) + "," + obj("Title", "발행사항", "Content", book[3]);
		return "{\"RnoInfo\":{\"MonoLocal\":[" + String.join(",", copies) + "]},\"CmResource\":{\"CmRes\":{\"FileCno\":["
				+ files + "]}},\"BookInfo\":[" + info + "]}";
	}

	private String userLibrary(String id) {
		List<String> lent = new ArrayList<>(), lost = new ArrayList<>(), reserved = new ArrayList<>();
		for (String[] l : rowsOf("loans", id)) {
			String[] b = bookOfCopy(l[1]);
			lent.add(obj("Cno", b[0], "Rno", l[1], "Title", b[1], "Auth", b[2], "Pub", b[3], "LentDate",
					date(l[2]).toString(), "ReturnDate", date(l[3]).toString())
					.replaceFirst("}$", ",\"IsDelay\":" + date(l[3]).isBefore(LocalDate.now()) + "}"));
		}
		for (String[] l : rowsOf("lost", id)) {
			String[] b = bookOfCopy(l[1]);
			lost.add(obj("Cno", b[0], "Rno", l[1], "Title", b[1], "Auth", b[2], "Pub", b[3], "LostDate",
					date(l[2]).toString(), "PayedDate", l[3].equals("-") ? "" : date(l[3]).toString()));
		}
		for (String[] r : rowsOf("reservations", id)) {
			String[] b = bookOfCopy(r[1]);
			boolean arrived = !r[3].equals("-");
			int num = 1;
			for (String[] other : data.get("reservations")) {
				if (other == r)
					break;
				if (other[1].equals(r[1]))
					num++;
			}
			reserved.add(obj("Cno", b[0], "Rno", r[1], "Title", b[1], "ReservedDate", date(r[2]).toString(),
					"GetBookDate", arrived ? date(r[3]).toString() : "", "YuhyoGigan",
					arrived ? date(r[3]).plusDays(3).toString() : "").replaceFirst("}$", ",\"ReservedNum\":" + num + "}"));
		}
		return "{\"MyLentInfo\":[" + String.join(",", lent) + "],\"MyLostInfo\":[" + String.join(",", lost)
				+ "],\"MyReservedInfo\":[" + String.join(",", reserved) + "]}";
	}

	private String reserveRefusal(String id, String rno) {
		String[] copy = find("copies", 0, rno);
		if (copy == null)
			return "등록번호가 없습니다.";
		if (copy[5].equals("nolend"))
			return "예약할 수 없는 자료입니다.";
		String[] loan = find("loans", 1, rno);
		if (loan == null)
			return "대출가능한 자료는 예약할 수 없습니다.";
		if (loan[0].equals(id))
			return "대출중인 자료는 예약할 수 없습니다.";
		for (String[] r : data.get("reservations"))
			if (r[0].equals(id) && r[1].equals(rno))
				return "이미 예약한 자료입니다.";
		return "";
	}

	private String renewRefusal(String id, String rno) {
		String[] loan = find("loans", 1, rno);
		if (loan == null || !loan[0].equals(id))
			return "대출중인 자료가 아닙니다.";
		if (date(loan[3]).isBefore(LocalDate.now()))
			return "연체된 자료는 연장할 수 없습니다.";
		for (String[] r : data.get("reservations"))
			if (r[1].equals(rno))
				return "다른 이용자가 예약한 자료는 연장할 수 없습니다.";
		if (loan[4].equals("1"))
			return "이미 연장한 자료입니다.";
		return "";
	}

	private String post(String[] p) {
		return obj("ID", p[0], "TITLE", p[1], "NAME", p[2], "WDATE", date(p[3]).toString(), "WTIME", p[4],
				"CONTENT", java.net.URLEncoder.encode(p[5], StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- SOAP

	/** MAKECNQMobile: the user's notices for each day from StartDate to EndDate. */
	private String soap(String body) {
		String id = tag(body, "Id");
		String[] user = find("users", 0, id);
		List<String[]> loans = rowsOf("loans", id);
		StringBuilder rows = new StringBuilder();
		for (LocalDate day = LocalDate.parse(tag(body, "StartDate")); !day.isAfter(LocalDate.parse(tag(body, "EndDate"))); day = day.plusDays(1)) {
			for (String[] l : loans) {
				LocalDate due = date(l[3]);
				boolean reservedByOther = data.get("reservations").stream().anyMatch(r -> r[1].equals(l[1]) && !r[0].equals(id));
				if (due.equals(day))
					rows.append(notice(user, "I", l, loans.size() - 1));
				else if (due.isBefore(day))
					rows.append(notice(user, due.isBefore(day.minusDays(30)) ? "L" : "D", l, loans.size() - 1));
				if (reservedByOther)
					rows.append(notice(user, "W", l, loans.size() - 1));
			}
		}
		for (String[] r : rowsOf("reservations", id))
			if (!r[3].equals("-"))
				rows.append(notice(user, "A", new String[] { id, r[1], r[2], r[3] }, loans.size()));
		for (String[] l : rowsOf("lost", id))
			if (l[3].equals("-"))
				rows.append(notice(user, "M", new String[] { id, l[1], l[2], l[2] }, loans.size()));
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><MAKECNQMobileResponse xmlns=\"http://tempuri.org/\"><MAKECNQMobileResult><NewDataSet>" + rows
				+ "</NewDataSet></MAKECNQMobileResult></MAKECNQMobileResponse></soap:Body></soap:Envelope>";
	}

	private String notice(String[] user, String type, String[] row, int others) {
		return "<Table><Name>" + (user == null ? "" : xml(user[2])) + "</Name><TYPE>" + type + "</TYPE><RNO>" + row[1]
				+ "</RNO><LENTDATE>" + date(row[2]) + "</LENTDATE><RETURNDATE>" + date(row[3]) + "</RETURNDATE><LentCnt>"
				+ others + "</LentCnt></Table>";
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	// ---------------------------------------------------------------- images

	private byte[] image(String path) throws IOException {
		Color colour = new Color(0xb0bec5);
		if (path.startsWith("/cover/")) {
			String[] book = find("books", 0, path.substring(7, path.lastIndexOf('.')));
			if (book == null || book[5].equals("-"))
				return new byte[0];
			colour = new Color(Integer.parseInt(book[5], 16));
		}
		BufferedImage img = new BufferedImage(67, 90, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 67, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".gif") ? "gif" : "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- data

	/** A date field: days from today, or a yyyy-MM-dd date. */
	static LocalDate date(String value) {
		return value.matches("-?\\d+") ? LocalDate.now().plusDays(Long.parseLong(value)) : LocalDate.parse(value);
	}

	private String[] find(String section, int column, String value) {
		for (String[] row : data.get(section))
			if (row[column].equals(value))
				return row;
		return null;
	}

	private List<String[]> rowsOf(String section, String id) {
		return data.get(section).stream().filter(r -> r[0].equals(id)).collect(Collectors.toList());
	}

	private List<String[]> books(Predicate<String[]> filter) {
		return data.get("books").stream().filter(filter).collect(Collectors.toList());
	}

	private String[] bookOfCopy(String rno) {
		String cno = find("copies", 0, rno)[1];
		return find("books", 0, cno.contains("_") ? cno.substring(0, cno.indexOf('_')) : cno);
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String obj(String... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2)
			sb.append(i == 0 ? "" : ",").append(str(pairs[i])).append(':').append(str(pairs[i + 1]));
		return sb.append('}').toString();
	}
}
