package com.bravano.vvportal.promo.bean;

/**
 * The user's promotion account: the balance left, the totals rebated and cashed, and this month's
 * rebate.
 */
public class PromoAccount {
    public double remainder;
    public double rebateTotal;
    public double cashTotal;
    public double monthRebate;

    /**
     * Arguments follow the column order PromoAccountDao.query reads: remainder, rebate_total,
     * cash_total, month_rebate.
     */
    public PromoAccount(double remainder, double rebateTotal, double cashTotal, double monthRebate) {
        this.remainder = remainder;
        this.rebateTotal = rebateTotal;
        this.cashTotal = cashTotal;
        this.monthRebate = monthRebate;
    }
}
