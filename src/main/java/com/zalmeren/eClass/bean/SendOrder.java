/*
 * Holds a String orderId and an int templetId, each read and written directly. Before any setter
 * runs they are null and 0.
 */
package com.zalmeren.eClass.bean;

public class SendOrder
{
    private String orderId;
    private int templetId;

    public String getOrderId()
    {
        return orderId;
    }

    public int getTempletId()
    {
        return templetId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public void setTempletId(int templetId)
    {
        this.templetId = templetId;
    }
}
