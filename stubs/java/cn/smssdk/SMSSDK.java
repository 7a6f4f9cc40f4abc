/*
 * Stand-in for Mob's SMS verification SDK (SMSSDK): there is no SMS service here. It issues a
 * random code for a phone number, keeps it, and checks a submitted code against the one kept.
 * No message is sent; getIssuedCode lets a test read the code it would have received.
 */
package cn.smssdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	/**
	 * Issues a new 4-digit code for the phone number, replacing any code issued before.
	 */
	public static synchronized void getVerificationCode(String zone, String phone) {
		codes.put(zone + "-" + phone, String.format("%04d", random.nextInt(10000)));
	}

	/**
	 * True when code is the one last issued for the phone number.
	 */
	public static synchronized boolean submitVerificationCode(String zone, String phone, String code) {
		String issued = codes.get(zone + "-" + phone);
		return issued != null && issued.equals(code);
	}

	/**
	 * The code last issued for the phone number, or null. The SMS the user would read.
	 */
	public static synchronized String getIssuedCode(String zone, String phone) {
		return codes.get(zone + "-" + phone);
	}
}
