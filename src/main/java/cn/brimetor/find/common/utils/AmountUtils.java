package cn.brimetor.find.common.utils;

import java.math.BigDecimal;

/**
 * 金额工具类. Amounts travel as whole fen (分) and are shown as yuan (元).
 */
public class AmountUtils {

	/**
	 * 金额格式化(分->元)保留两位小数, e.g. 1999 gives "19.99" and 3750 gives "37.50".
	 */
	public static String changeF2Y(Long amount) {
		// The long is the unscaled value at scale 2, so the conversion is exact, for example -5
		// gives "-0.05". A null amount throws on unboxing.
		return BigDecimal.valueOf(amount, 2).toPlainString();
	}

}
