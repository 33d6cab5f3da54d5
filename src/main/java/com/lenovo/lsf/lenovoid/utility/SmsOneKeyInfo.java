/*
 * Holds one server answer for the one-key flow, filled through the setters. SMSUtility reads
 * sendBody and the first send number from it.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server answers to a one-key registration: the query key, how long it holds, the SMS
 * text to send and the numbers to send it to (or an error), plus the password made for it.
 */
public class SmsOneKeyInfo {
    private String queryMessage;
    private String invalidTime;
    private String sendBody;
    private String errorMessage;
    private String password;
    /**
     * Both lists start empty rather than null. The setters may replace them with null, which
     * isValid allows for.
     */
    private List<String> numberSendList = new ArrayList<String>();
    private List<String> numberFromList = new ArrayList<String>();

    /** Usable when there is a query key, a text and a number to send it to. */
    public boolean isValid() {
        // errorMessage and invalidTime are not checked, so an answer that carries an error but
        // also has a key, a text and a number still counts as valid.
        return queryMessage != null && sendBody != null && numberSendList != null && !numberSendList.isEmpty();
    }

    public String getQueryMessage() {
        return queryMessage;
    }

    public void setQueryMessage(String queryMessage) {
        this.queryMessage = queryMessage;
    }

    public String getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(String invalidTime) {
        this.invalidTime = invalidTime;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<String> getNumberSendList() {
        // Returns the held list itself, so a caller's changes show in this object.
        return numberSendList;
    }

    public void setNumberSendList(ArrayList<String> numberSendList) {
        // The given list is kept as it is, not copied.
        this.numberSendList = numberSendList;
    }

    public List<String> getNumberFromList() {
        return numberFromList;
    }

    public void setNumberFromList(ArrayList<String> numberFromList) {
        this.numberFromList = numberFromList;
    }
}
