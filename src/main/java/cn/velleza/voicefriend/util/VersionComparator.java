/*
 * Compares dotted versions part by part as numbers and returns Integer.compare's -1, 0 or 1,
 * counting a missing part as 0.
 */
package cn.velleza.voicefriend.util;

// 比较点分版本号，返回-1、0、1
public class VersionComparator {
	public static int compare(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// The leading "0" makes an empty part parse as 0. For example, "1.10" against "1.9"
			// compares 10 with 9 and gives 1. A part that is not a number throws
			// NumberFormatException.
			int diff = Integer.compare(i < pa.length ? Integer.parseInt("0" + pa[i]) : 0, i < pb.length ? Integer.parseInt("0" + pb[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
}
