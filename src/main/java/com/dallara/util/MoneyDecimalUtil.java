/*
 * Runs double arithmetic through BigDecimals built from each value's decimal string, so 0.1 + 0.2
 * returns 0.3.
 */
package com.dallara.util;

import java.math.BigDecimal;

/**
 * 金额的精确计算（避免double运算的误差）
 */
public class MoneyDecimalUtil {

	public static double sum(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 除法，结果保留scale位小数（四舍五入） */
	public static double div(double v1, double v2, int scale) {
		// Rounds half up at scale digits, so div(2, 3, 2) gives 0.67. A zero divisor makes
		// BigDecimal throw ArithmeticException.
		return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
