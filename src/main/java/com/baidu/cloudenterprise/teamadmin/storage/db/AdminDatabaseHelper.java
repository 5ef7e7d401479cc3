/*
 * Creates the six tables behind the admin provider when its database is first made: member and
 * search lists, invitations, selected members, team members by parent path, and share members.
 * Each table has an autoincrement _id and a uniqueness key declared ON CONFLICT REPLACE. Writing a
 * row whose key already exists therefore deletes the old row and stores the new one with a fresh
 * _id instead of failing.
 */
package com.baidu.cloudenterprise.teamadmin.storage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.cloudenterprise.kernel.storage.db.BaseDatabaseHelper;
import com.baidu.cloudenterprise.kernel.storage.db.IUpgradable;

class AdminDatabaseHelper extends BaseDatabaseHelper {

    public AdminDatabaseHelper(Context context) {
        // No name: an in-memory database of server lists. Tables carry no account column, so the
        // close on sign-out (CloseDatabase) dropping every row is what keeps accounts apart.
        super(context, null, null, 1);
    }

    @Override
    protected IUpgradable getUpgradable() {
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createMemberList(db);
        createInviteList(db);
        createSearchMemberList(db);
        createSelectedMembers(db);
        createTeamMember(db);
        createShareMemberList(db);
    }

    /**
     * member_list and search_member_list use the same column set, each unique on uk.
     */
    private void createMemberList(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS member_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,uk BIGINT NOT NULL,account TEXT NOT NULL,uname TEXT NOT NULL,email TEXT,phone TEXT,status INTEGER NOT NULL DEFAULT 0,role INTEGER NOT NULL DEFAULT 0,UNIQUE(uk) ON CONFLICT REPLACE)");
    }


    /**
     * Keyed by member_id, so a repeated invitation for one member replaces the earlier row.
     */
    private void createInviteList(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS invite_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,member_id BIGINT NOT NULL,cid TEXT NOT NULL,email TEXT,passport_uname TEXT,enterprise_uname TEXT,reason TEXT,phone TEXT,status INTEGER NOT NULL DEFAULT 0,ctime BIGINT,mtime BIGINT,UNIQUE(member_id) ON CONFLICT REPLACE)");
    }

    private void createSearchMemberList(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS search_member_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,uk BIGINT NOT NULL,account TEXT NOT NULL,uname TEXT NOT NULL,email TEXT,phone TEXT,status INTEGER NOT NULL DEFAULT 0,role INTEGER NOT NULL DEFAULT 0,UNIQUE(uk) ON CONFLICT REPLACE)");
    }

    private void createSelectedMembers(SQLiteDatabase db) {
        // gid_uk is unique here and in share_member_list, which keeps the provider's LEFT JOINs to
        // one row per member.
        db.execSQL("CREATE TABLE IF NOT EXISTS selected_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,gid_uk BIGINT NOT NULL,name TEXT NOT NULL,type INTEGER,UNIQUE(gid_uk) ON CONFLICT REPLACE)");
    }

    private void createTeamMember(SQLiteDatabase db) {
        // Unique on the pair (parent_path, gid_uk): one gid_uk may appear under several paths but
        // only once per path, and re-inserting it under the same path replaces that row.
        db.execSQL("CREATE TABLE IF NOT EXISTS team_member (_id INTEGER PRIMARY KEY AUTOINCREMENT,cid BIGINT NOT NULL,parent_gid BIGINT NOT NULL DEFAULT 0,parent_path TEXT NOT NULL,type INTEGER NOT NULL DEFAULT 0,gid_uk BIGINT NOT NULL,name TEXT,status INTEGER NOT NULL DEFAULT 0,group_member_count_iter INTEGER,UNIQUE(parent_path,gid_uk) ON CONFLICT REPLACE)");
    }

    private void createShareMemberList(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS share_member_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,gid_uk BIGINT NOT NULL,name TEXT NOT NULL,share_oper INTEGER,mtime INTEGER,type INTEGER,group_member_count INTEGER,UNIQUE(gid_uk) ON CONFLICT REPLACE)");
    }

}
