/*
 * Holds the action type string of a service reply and maps it to Constants.OperationType, falling
 * back to UNKNOWN when no constant matches.
 */
package com.custom.android.app2pay.dao.customPay;

public class Responses {
    public static class BaseResponse {
        private String actionType;

        public String getActionType() {
            return this.actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        /**
         * Enum.valueOf matches constant names exactly and case-sensitively, for example "PAYMENT".
         * A non-matching string returns UNKNOWN, but a null action type raises
         * NullPointerException, which is not caught here.
         */
        public Constants.OperationType getActionTypeEnum() {
            try {
                return Constants.OperationType.valueOf(getActionType());
            } catch (IllegalArgumentException e) {
                return Constants.OperationType.UNKNOWN;
            }
        }
    }
}
