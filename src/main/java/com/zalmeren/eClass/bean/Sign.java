/*
 * Holds a name with two int counts and two double totals, each exposed through a direct getter and
 * setter. The totals are doubles, so fractional values are kept. Nothing here rounds them or
 * relates them to the counts.
 */
package com.zalmeren.eClass.bean;

public class Sign
{
    private int checkNumber;
    private String name;
    private int number;
    /**
     * These two totals share names with fields of Study.CreditDataBean, but neither class copies
     * values from the other.
     */
    private double totalSignCredit;
    private double totalSignHours;

    public int getCheckNumber()
    {
        return checkNumber;
    }

    public String getName()
    {
        return name;
    }

    public int getNumber()
    {
        return number;
    }

    public double getTotalSignCredit()
    {
        return totalSignCredit;
    }

    public double getTotalSignHours()
    {
        return totalSignHours;
    }

    public void setCheckNumber(int checkNumber)
    {
        this.checkNumber = checkNumber;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public void setTotalSignCredit(double totalSignCredit)
    {
        this.totalSignCredit = totalSignCredit;
    }

    public void setTotalSignHours(double totalSignHours)
    {
        this.totalSignHours = totalSignHours;
    }
}
