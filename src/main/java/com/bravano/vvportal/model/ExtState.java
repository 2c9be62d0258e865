package com.bravano.vvportal.model;

import com.bravano.vvportal.promo.entity.CouponInfo;
import com.bravano.vvportal.promo.entity.DistributorInfo;

import java.io.Serializable;

/**
 * What a scanned app link asks for, as the QR handler reads it from the link's parameters: the
 * item (id, type, identifier, company), how to open it, the coupon and distributor it carries, and
 * which worker handles it. Numeric parameters that are absent stay -1.
 */
public class ExtState implements Serializable {
    /**
     * Fixed at construction; the other fields are set one by one after the link is read.
     */
    public final int worker;
    public boolean jump;
    public int itemId = -1;
    public int itemType = -1;
    public int legacyType = -1;
    public String itemIdentifier;
    public int compyId = -1;
    public String compyIdentifier;
    public int openType = -1;
    public String code;
    public int lessonId = -1;
    public int status = -1;
    public int messageCode = -1;
    public String qrCode;
    public int periodId = -1;
    public int charge = -1;
    public boolean fromBackground;
    public boolean purchased;
    public AccessInfo selectedAccess;
    /**
     * Final and created with the state, so coupon and distributor are never null; their fields are
     * filled in, not replaced.
     */
    public final CouponInfo coupon = new CouponInfo();
    public final DistributorInfo distributor = new DistributorInfo();

    public ExtState(int worker, boolean jump) {
        this.worker = worker;
        this.jump = jump;
    }
}
