/*
 * Serializable order record holding customer, shipping, time-window, payment and status data
 * together with its line items, plus the relative service paths for listing, reading and updating
 * orders. Status, shipping method and payment method are stored as raw ints and matched against
 * the value of the nested enums. Those values do not follow the enums' declaration order. The
 * class also carries a static countdown helper that posts one tick per second on a Handler and
 * reports the end through a second callback.
 */
package com.custom.android.multikus;

import android.os.Handler;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveraOrderRI implements Serializable {
    /**
     * Paths only, without a host; all three share the same api/v1/orderinstance prefix.
     */
    public static final String _URL_ORDERLIST = "/webservice/selforder/api/v1/orderinstance/list";
    public static final String _URL_ORDERREAD = "/webservice/selforder/api/v1/orderinstance/read";
    public static final String _URL_ORDERUPDATE = "/webservice/selforder/api/v1/orderinstance/update";
    public String createdAt;
    /**
     * This starts false and shippingPrice starts at 0, so an order reads as unpaid with free
     * shipping until they are set.
     */
    public boolean isPayed = false;
    public long lookappId;
    public String mobileUserFirstName;
    public String mobileUserMobileGroups;
    public String mobileUserPhoneNumber;
    public String mobileUserUserLogin;
    public String notes;
    public ArrayList<DeliveraOrderItemRI> orderItems;
    public String orderTimeRangeEnd;
    public String orderTimeRangeStart;
    public int paymentMethod;
    public int shippingMethod;
    public String shippingAddress;
    public String shippingCity;
    public String shippingPostalCode;
    public long shippingPrice = 0;
    public String shippingProvince;
    public int status;
    public int tableId;
    public long totalPrice;
    public String updatedAt;

    /**
     * Codes for paymentMethod; compare them through value, as DeliveraTablesAdapter does.
     */
    public enum PaymentType {
        CASH(0),
        CREDITCARD(1);

        public final int value;

        private PaymentType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes for shippingMethod. Ordinals differ from values (RITIRO has ordinal 1 but value 0), so
     * only getValue matches the stored int.
     */
    public enum ShippingType {
        DOMICILIO(2),
        RITIRO(0),
        SERVITO(3);

        public final int value;

        private ShippingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes for status. ANNULLATO is -1 while its ordinal is 0, and the values 0 to 2 have no
     * constant here, so a status may match none of them.
     */
    public enum StatusType {
        ANNULLATO(-1),
        CONFERMATO(3),
        INPROCESSO(4),
        SPEDITO(5),
        NONCONSEGNATO(6),
        COMPLETATO(7),
        RIFIUTATO(8);

        public final int value;

        private StatusType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Delegates unchanged; the first tick comes one second after the call, not at once.
     */
    public static void startCountdown(int start, int stop, CustomDialogs.OnTimerEnd onTimerEnd, CustomDialogs.OnTimerEnd onTimerEndFinish) {
        runCountdown(start, stop, onTimerEnd, onTimerEndFinish);
    }

    // Ticks once per second from current down to stop, then notifies onTimerEndFinish
    public static void runCountdown(final int current, final int stop, final CustomDialogs.OnTimerEnd onTimerEnd, final CustomDialogs.OnTimerEnd onTimerEndFinish) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread, and every tick runs there. Example with
        // current 3 and stop 0: ticks of 3, 2, 1 and 0 arrive at one-second steps, and right after
        // the 0 tick onTimerEndFinish receives 0. A start at or below stop gives a single tick of
        // the start value and then the finish call.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                onTimerEnd.onTimerEnd(current);

                // Each step creates a new Handler and Runnable, and the next step is posted from
                // inside this one.
                if(current <= stop)
                    onTimerEndFinish.onTimerEnd(stop);
                else
                    runCountdown(current - 1, stop, onTimerEnd, onTimerEndFinish);
            }
        }, 1000);
    }

    public String getCreated_at() {
        return this.createdAt;
    }

    /**
     * Returns the long id as decimal text, while the setter takes an int.
     */
    public String getLookapp_id() {
        return String.valueOf(this.lookappId);
    }

    public String getMobile_user_first_name() {
        return this.mobileUserFirstName;
    }

    public String getMobile_user_mobile_groups() {
        return this.mobileUserMobileGroups;
    }

    public String getMobile_user_phone_number() {
        return this.mobileUserPhoneNumber;
    }

    public String getMobile_user_user_login() {
        return this.mobileUserUserLogin;
    }

    public String getNotes() {
        return this.notes;
    }

    public ArrayList<DeliveraOrderItemRI> getOrder_items() {
        return this.orderItems;
    }

    public String getOrder_time_range_end_datetime() {
        return this.orderTimeRangeEnd;
    }

    public String getOrder_time_range_start_datetime() {
        return this.orderTimeRangeStart;
    }

    public int getPaymentMethod() {
        return this.paymentMethod;
    }

    /**
     * Reads the same paymentMethod field as getPaymentMethod.
     */
    public int getPayment_method() {
        return this.paymentMethod;
    }

    public String getShipping_address() {
        return this.shippingAddress;
    }

    public String getShipping_city() {
        return this.shippingCity;
    }

    public int getShipping_method() {
        return this.shippingMethod;
    }

    public String getShipping_postal_code() {
        return this.shippingPostalCode;
    }

    public long getShipping_price() {
        return this.shippingPrice;
    }

    public String getShipping_province() {
        return this.shippingProvince;
    }

    public int getStatus() {
        return this.status;
    }

    public int getTable_id() {
        return this.tableId;
    }

    public long getTotal_price() {
        return this.totalPrice;
    }

    public String getUpdated_at() {
        return this.updatedAt;
    }

    /**
     * The paid flag is independent of paymentMethod; the tables adapter treats either a true flag
     * or the credit-card code as paid.
     */
    public boolean isIs_payed() {
        return this.isPayed;
    }

    public void setCreated_at(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setIs_payed(boolean isPayed) {
        this.isPayed = isPayed;
    }

    public void setLookapp_id(int lookappId) {
        this.lookappId = lookappId;
    }

    public void setMobile_user_first_name(String mobileUserFirstName) {
        this.mobileUserFirstName = mobileUserFirstName;
    }

    public void setMobile_user_mobile_groups(String mobileUserMobileGroups) {
        this.mobileUserMobileGroups = mobileUserMobileGroups;
    }

    public void setMobile_user_phone_number(String mobileUserPhoneNumber) {
        this.mobileUserPhoneNumber = mobileUserPhoneNumber;
    }

    public void setMobile_user_user_login(String mobileUserUserLogin) {
        this.mobileUserUserLogin = mobileUserUserLogin;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrder_items(ArrayList<DeliveraOrderItemRI> orderItems) {
        this.orderItems = orderItems;
    }

    public void setOrder_time_range_end_datetime(String orderTimeRangeEnd) {
        this.orderTimeRangeEnd = orderTimeRangeEnd;
    }

    public void setOrder_time_range_start_datetime(String orderTimeRangeStart) {
        this.orderTimeRangeStart = orderTimeRangeStart;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setShipping_address(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setShipping_city(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public void setShipping_method(int shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public void setShipping_postal_code(String shippingPostalCode) {
        this.shippingPostalCode = shippingPostalCode;
    }

    public void setShipping_price(long shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public void setShipping_province(String shippingProvince) {
        this.shippingProvince = shippingProvince;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotal_price(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setUpdated_at(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
