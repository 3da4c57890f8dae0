/*
 * A static lookup, filled when the class loads, from a statistic event name to an integer action
 * code; names not in the map give null from get. The map is public and mutable, so any caller can
 * add or change codes at run time.
 */
package com.obvifen.x3dgame;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the event ids that SendStatistic receives to the action codes of
 * PlatformSdk._QdSendStatistic.
 */
public class PlatformSdkAction {

    public static final Map<String, Integer> sHashMap = new HashMap<>();

    static {
        sHashMap.put("Role_Create_Time", 4);
        sHashMap.put("Anti_Addiction", 9);
        sHashMap.put("Anti_Addiction_Query", 10);
        sHashMap.put("Anti_Addiction_Check", 11);
        sHashMap.put("Level_Change_Action", 12);
        sHashMap.put("Title_Msg_Action", 13);
        sHashMap.put("Action_Enter_Server", 17);
        sHashMap.put("Sponsorship_Gift_For_Elang", 1001);
        sHashMap.put("Turntable_Gift_For_Elang", 1002);
    }
}
