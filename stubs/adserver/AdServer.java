package adserver;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

// STAND-IN for the game's ad server: a small HTTP server on the loopback that answers the path named in /ad
// with a plain text. Start: java -cp target/classes adserver.AdServer [port] [text]
public final class AdServer
{
	public static final int PORT = 8087;

	public static HttpServer start(int port, final String text) throws java.io.IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/ad", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				byte[] body = text.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, args.length > 1 ? args[1] : "新春活动：击败神将得神兵！");
		System.out.println("ad stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : String.valueOf(PORT)));
	}
}
