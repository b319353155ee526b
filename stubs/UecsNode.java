/*
 * STAND-IN: a UECS node (a device) for trying the console and teldevex.Test on one machine.
 * It is not part of the product. It sends a DATA datagram for each CCM it is given to
 * <address>:16520 once a second, with the value varied a little, and answers a REQUEST
 * received on port 16521 for a CCM it holds with that CCM's DATA, sent to the requester's port 16520.
 *
 * Run: java stubs/UecsNode.java 127.0.0.1 type,room,region,order,priority,value[,req] [...]
 * A CCM marked ",req" is sent only in answer to a REQUEST.
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UecsNode {

	static class Ccm {
		String type;
		int room, region, order, priority;
		double base;
		boolean reqOnly;

		String data(long tick) {
			double v = base * (1 + 0.02 * Math.sin(tick / 10.0));
			return "<?xml version=\"1.0\"?><UECS ver=\"1.00-E10\"><DATA type=\"" + type + "\" room=\"" + room
					+ "\" region=\"" + region + "\" order=\"" + order + "\" priority=\"" + priority + "\">"
					+ String.format("%.2f", v) + "</DATA><IP>127.0.0.1</IP></UECS>";
		}
	}

	static final Pattern REQUEST = Pattern.compile(
			"<REQUEST type=\"([^\"]*)\" room=\"(\\d+)\" region=\"(\\d+)\" order=\"(\\d+)\"");

	public static void main(String[] args) throws Exception {
		InetAddress target = InetAddress.getByName(args[0]);
		List<Ccm> list = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			String[] f = args[i].split(",");
			Ccm c = new Ccm();
			c.type = f[0];
			c.room = Integer.parseInt(f[1]);
			c.region = Integer.parseInt(f[2]);
			c.order = Integer.parseInt(f[3]);
			c.priority = Integer.parseInt(f[4]);
			c.base = Double.parseDouble(f[5]);
			c.reqOnly = f.length > 6 && f[6].equals("req");
			list.add(c);
		}
		DatagramSocket out = new DatagramSocket();
		DatagramSocket req = new DatagramSocket(16521);
		long start = System.currentTimeMillis();

		Thread answer = new Thread(() -> {
			byte[] buf = new byte[2048];
			while (true) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					req.receive(p);
					Matcher m = REQUEST.matcher(new String(p.getData(), 0, p.getLength(), "UTF-8"));
					if (!m.find()) {
						continue;
					}
					for (Ccm c : list) {
						if (c.type.equals(m.group(1)) && c.room == Integer.parseInt(m.group(2))
								&& c.region == Integer.parseInt(m.group(3)) && c.order == Integer.parseInt(m.group(4))) {
							byte[] b = c.data((System.currentTimeMillis() - start) / 1000).getBytes("UTF-8");
							out.send(new DatagramPacket(b, b.length, p.getAddress(), 16520));
							System.out.println("answered REQUEST for " + c.type + " to " + p.getAddress().getHostAddress());
						}
					}
				} catch (Exception e) {
					System.out.println("request error: " + e);
				}
			}
		});
		answer.setDaemon(true);
		answer.start();

		System.out.println("UECS node stand-in: " + list.size() + " CCMs to " + target.getHostAddress() + ":16520, requests on 16521");
		for (long tick = 0;; tick++) {
			for (Ccm c : list) {
				if (c.reqOnly) {
					continue;
				}
				byte[] b = c.data(tick).getBytes("UTF-8");
				out.send(new DatagramPacket(b, b.length, target, 16520));
			}
			Thread.sleep(1000);
		}
	}
}
