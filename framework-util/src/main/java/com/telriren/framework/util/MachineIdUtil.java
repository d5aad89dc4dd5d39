/*
 * Derives a positive integer machine id from the local host's canonical name or from the address
 * that name resolves to. Both public methods pick digits out of that text and parse them. Every
 * failure, including a parsed zero, is wrapped in a plain Exception. main prints the raw host
 * values and then both ids.
 */
package com.telriren.framework.util;

import java.net.InetAddress;

public class MachineIdUtil {
	public static int getMachineIdUsingHostName() throws Exception {
		int id = 0;
		try {
			final String host = InetAddress.getLocalHost().getCanonicalHostName();

			if (host != null) {
				String number = "";

				if (host.contains(".com")) {
					final String namePart = host.substring(0, host.indexOf("."));

					number = extractNumbers(namePart);

					if (number.length() == 0)
						number = extractNumbers(host);

				} else {
					if (Character.isDigit(host.charAt(0)))
						number = host.substring(host.lastIndexOf(".") + 1);
				}

				if (number != null && number.length() != 0)
					id = Integer.parseInt(number);
				else
					throw new Exception("Machine id could not be created from " + host + "!");
			}
		} catch (Exception e) {
			// This also catches the exceptions thrown above and any NumberFormatException from
			// parsing, such as a digit run too long for an int, so callers see one wrapped
			// message.
			throw new Exception("Machine id could not be created using host name! Exception: " + e.getMessage(), e);
		}

		// A null host name, or a parsed value of zero, leaves id at 0 and is rejected here.
		if (id == 0)
			throw new Exception("Machine id could not be created!");
		else
			return id;
	}

	public static int getMachineIdUsingIPAddressMachinePart() throws Exception {
		int id = 0;

		try {
			String host = InetAddress.getLocalHost().getCanonicalHostName();

			if (host != null) {
				host = InetAddress.getByName(host).getHostAddress();


				String number;
				if (Character.isDigit(host.charAt(0)))
					number = host.substring(host.lastIndexOf(".") + 1);
				else
					number = extractNumbers(host);

				if (number != null && number.length() != 0)
					id = Integer.parseInt(number);
				else
					throw new Exception("Machine id could not be created from " + host + "!");
			}
		} catch (Exception e) {
			throw new Exception("Machine id could not be created! Exception: " + e.getMessage(), e);
		}

		if (id == 0)
			throw new Exception("Machine id could not be created!");
		else
			return id;
	}

	private static String extractNumbers(final String name) {
		String number = "";

		for (final char c : name.toCharArray()) {
			if (Character.isDigit(c))
				number += c;
		}

		return number;
	}

	public static void main(final String... args) throws Exception {
		System.out.println(InetAddress.getLocalHost().getCanonicalHostName());
		System.out.println(InetAddress.getLocalHost().getHostAddress());
		System.out.println(InetAddress.getByName(InetAddress.getLocalHost().getCanonicalHostName()).getHostAddress());

		System.out.println("By ip machine part: " + getMachineIdUsingIPAddressMachinePart());
		System.out.println("By host name: " + getMachineIdUsingHostName());
	}
}
