package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the game's pay server: the JDK's HTTP server on 127.0.0.1. It answers both
 * servlet paths with 200 and prints each body it receives; bodies keeps them, path first.
 */
public class PayServer
{
	public static final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();

	/**
	 * Starts the server on a free port and returns its address, for the pay.server setting.
	 */
	public static String start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/servlet/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String body = exchange.getRequestURI().getPath() + " "
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("pay server got " + body);
				bodies.add(body);
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
