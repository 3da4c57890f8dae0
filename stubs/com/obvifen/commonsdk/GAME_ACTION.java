// Stand-in for the maker's SDK: the kinds of role data the game uploads.
package com.obvifen.commonsdk;

public enum GAME_ACTION {
    CREATE_ROLE, ENTER_SERVER, ROLE_LEVEL_UP
}
