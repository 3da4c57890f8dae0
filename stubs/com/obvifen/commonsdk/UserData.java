// Stand-in for the maker's SDK: role data uploaded with QCentroSDK.uploadUserData.
package com.obvifen.commonsdk;

public class UserData {
    public GAME_ACTION type;
    public String roleId;
    public String roleName;
    public String userId;
    public String userName;
    public String serverId;
    public String serverName;
    public String roleCTime;
    public String roleLevel;
    public String fightAbility;

    @Override
    public String toString() {
        return "UserData{type=" + type + ", roleId=" + roleId + ", roleName=" + roleName + ", userId=" + userId
                + ", userName=" + userName + ", serverId=" + serverId + ", serverName=" + serverName
                + ", roleCTime=" + roleCTime + ", roleLevel=" + roleLevel + ", fightAbility=" + fightAbility + "}";
    }
}
