// Stand-in for the maker's SDK: an order handed to QCentroSDK.openpay.
package com.obvifen.commonsdk;

public class PayData {
    public int price;
    public int amount;
    public String roleId;
    public String userId;
    public String userName;
    public String serverId;
    public String serverName;
    public String moneyName;
    public float exchange;
    public String desc;
    public String roleName;
    public String order;
    public String extra;

    @Override
    public String toString() {
        return "PayData{order=" + order + ", price=" + price + ", amount=" + amount + ", desc=" + desc
                + ", moneyName=" + moneyName + ", exchange=" + exchange + ", roleId=" + roleId + ", roleName=" + roleName
                + ", userId=" + userId + ", userName=" + userName + ", serverId=" + serverId
                + ", serverName=" + serverName + ", extra=" + extra + "}";
    }
}
