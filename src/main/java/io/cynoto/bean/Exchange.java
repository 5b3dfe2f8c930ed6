package io.cynoto.bean;

import java.io.Serializable;

/**
 * An exchange offer of /exchange_list "exchange_list": the points it costs, the days of net time
 * it gives and its discount (shown on the offer's corner when above zero).
 */
public class Exchange implements Serializable {
	private static final long serialVersionUID = 1L;

	private int score;
	private int day;
	private int discount;

	public int getScore() {
		return score;
	}

	public int getDay() {
		return day;
	}

	public int getDiscount() {
		return discount;
	}
}
