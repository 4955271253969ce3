package com.torrelix.jcompass.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** HttpClient uses only java.net, so a plain JUnit test against a loopback server. */
public class HttpClientTest {
	private HttpServer mServer;
	private final List<String> mSeen = new ArrayList<String>();

	@Before
	public void setUp() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", (HttpExchange ex) -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (mSeen) {
				mSeen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " key="
						+ ex.getRequestHeaders().getFirst("X-Key") + " body=" + body);
			}
			boolean missing = ex.getRequestURI().getPath().equals("/missing");
			byte[] answer = (missing ? "no such\nthing" : "hello\nworld").getBytes(StandardCharsets.UTF_8);
			boolean created = ex.getRequestURI().getPath().equals("/created");
			ex.sendResponseHeaders(missing ? 404 : created ? 201 : 200, answer.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(answer);
			}
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	@Test
	public void getAndPostSendHeadersAndBody_errorAnswerGivesBodyAndCode() {
		HttpClient client = new HttpClient();
		client.addHeader("X-Key", "k1");

		assertEquals("helloworld", client.httpGet(url("/get?a=1")));
		assertEquals(200, client.getResponseCode());
		assertEquals("helloworld", client.httpPost(url("/post"), "name=Zoë&x=1"));
		// Any 2xx is a success with its body
		assertEquals("helloworld", client.httpPost(url("/created"), "x=2"));
		assertEquals(201, client.getResponseCode());

		assertEquals("no suchthing", client.httpGet(url("/missing")));
		assertEquals(404, client.getResponseCode());

		client.initialize(); // drops the header
		client.httpGet(url("/again"));
		synchronized (mSeen) {
			assertEquals(List.of("GET /get?a=1 key=k1 body=", "POST /post key=k1 body=name=Zoë&x=1",
					"POST /created key=k1 body=x=2",
					"GET /missing key=k1 body=", "GET /again key=null body="), mSeen);
		}
	}

	@Test
	public void failedConnectionThrowsRuntimeException() throws IOException {
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		try {
			new HttpClient().httpPost("http://127.0.0.1:" + closedPort + "/", "x=1");
			fail("no exception");
		} catch (RuntimeException expected) {
			// the connection was refused
		}
	}
}
