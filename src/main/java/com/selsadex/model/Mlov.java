/*
 * Maps rows of the Mlov table and offers lookups over them. Each row is a code and value tied to a
 * type id and a soft-delete flag. Every lookup builds a where clause or a full query string,
 * passes it to getAll or getAllMlovList on a fresh instance, and casts the returned wrappers back
 * to Mlov. Text that goes inside quoted literals is first passed through escapeSqlLiteral. The
 * type-based lookups first resolve the type id through MlovType and then query Mlov with it, while
 * getHandler hands out one shared instance for callers that only need the lookups.
 */
package com.selsadex.model;

import java.util.ArrayList;
import java.util.Iterator;

public class Mlov extends XtrSQLWrapper{

    public int mlov_id;
    public String code;
    public String value;
    public int mlov_type_id;
    public int isDeleted;
    private static Mlov mlovTableHandler = null;

    @Override
    public String[] getPojoFields()
    {
        // Names of the five fields that make up a stored row; each one matches a public field
        // above.
        String [] mlovFields = {"mlov_id", "code", "value", "mlov_type_id", "isDeleted"};
        return mlovFields;
    }
    public int getMlov_id() {
        return mlov_id;
    }

    /**
     * Returns the same id widened to long, for callers such as getMlovByMlovId that take a long.
     */
    public long getMlovId() {
        return mlov_id;
    }

    public void setMlov_id(int mlov_id) {
        this.mlov_id = mlov_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMlov_type_id() {
        return mlov_type_id;
    }

    public void setMlov_type_id(int mlov_type_id) {
        this.mlov_type_id = mlov_type_id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Mlov()
    {

    }

    public Mlov(int mlovId, String value)
    {
        this.mlov_id = mlovId;
        this.value = value;
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeSqlLiteral(String literal) {
        return literal == null ? null : literal.replace("'", "''");
    }

    public ArrayList<Mlov> getAllMlovList(String where, boolean includeDeleted){
        ArrayList<Mlov> allMlovList=new ArrayList<Mlov>();
        // Copies the wrapper results so that each one can be cast to Mlov below; an element of
        // another type would throw ClassCastException at the cast.
        ArrayList<XtrSQLWrapper> parsedList = new ArrayList<XtrSQLWrapper>(new Mlov().<XtrSQLWrapper>getAll(where, includeDeleted));
        Iterator<XtrSQLWrapper> itr = parsedList.iterator();
        while(itr.hasNext()){
            Mlov mlovItem = Mlov.class.cast(itr.next());
            allMlovList.add(mlovItem);
        }
        return allMlovList;
    }

    /**
     * Returns the id of the last matching non-deleted row in iteration order, or 0 when none
     * match. For example, code a'b becomes the clause where code= 'a''b'.
     */
    public int getMlovIdByMlovCode(String code){
        String whereClause =" where code= " + "'" +  escapeSqlLiteral(code) + "'";
        int mlovId = 0;
        ArrayList<XtrSQLWrapper> mlovList = new ArrayList<XtrSQLWrapper>(new Mlov().<XtrSQLWrapper>getAll(whereClause, false));
        Iterator<XtrSQLWrapper> mlovListItr = mlovList.iterator();
        while (mlovListItr.hasNext()){
            Mlov mlovItem = Mlov.class.cast(mlovListItr.next());
            mlovId = mlovItem.getMlov_id();
        }
        return mlovId;
    }

    public Mlov getMlovByMlovId(long mlovId){
        // The id is numeric, so it goes into the clause unquoted.
        String whereClause =" where mlov_id= " + mlovId;
        ArrayList<XtrSQLWrapper> mlovList = new ArrayList<XtrSQLWrapper>(new Mlov().<XtrSQLWrapper>getAll(whereClause, false));
        Iterator<XtrSQLWrapper> mlovListItr = mlovList.iterator();
        Mlov mlovItem = null;
        while (mlovListItr.hasNext()) {
            mlovItem = Mlov.class.cast(mlovListItr.next());
        }
        // Null when no row matches; when several match, the last one wins.
        return mlovItem;
    }

    public ArrayList<Mlov> getMlovList(String mlovType)
    {
        String mlovTypeWhere = "";
        mlovTypeWhere = "select mlov_type_id from MlovType where mlov_type ='"+escapeSqlLiteral(mlovType)+"' and isDeleted = 0";
        ArrayList<MlovType> parsedList = new MlovType().getAllMlovTypeList(mlovTypeWhere, true);
        StringBuffer whereClause = new StringBuffer();
        // parsedList.get(0) throws IndexOutOfBoundsException when no active type matches mlovType,
        // and only the first type row is used.
        whereClause.append("SELECT mlov_id,code,value from Mlov where mlov_type_id =" + parsedList.get(0).getMlov_type_id());
        whereClause.append("  AND isDeleted = 0");
        return new Mlov().getAllMlovList(whereClause.toString(), true);
    }
    
    public Mlov getMlovByMlovTypeAndCode(String mlovType,String code){
    	String mlovTypeWhere = "select mlov_type_id from MlovType where mlov_type ='"+escapeSqlLiteral(mlovType)+"' and isDeleted = 0";
        ArrayList<MlovType> parsedList = new MlovType().getAllMlovTypeList(mlovTypeWhere, true);
        StringBuffer whereClause = new StringBuffer();
        whereClause.append("SELECT mlov_id,code,value from Mlov where mlov_type_id =" + parsedList.get(0).getMlov_type_id());
        whereClause.append("  AND isDeleted = 0 and code = '" + escapeSqlLiteral(code) + "'");
        ArrayList<Mlov> list = new Mlov().getAllMlovList(whereClause.toString(), true);
        // Null when no active row has both this type and this code.
        return (list.size()>0) ? list.get(0): null;
    }
    
    @Override
    public String getPrimaryKey() {
        return "mlov_id";
    }

    @Override
    public String getPrimaryKeyValue() {
        return String.valueOf(mlov_id);
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return new Mlov();
    }

    public String getMlovCodeByMlovId(String mlovId) {
        // Unlike getMlovByMlovId, the id arrives as text and is quoted. An empty string, not null,
        // comes back when nothing matches.
        String whereClause =" where mlov_id= " + "'" + escapeSqlLiteral(mlovId) + "'";
        ArrayList<XtrSQLWrapper> mlovList = new ArrayList<XtrSQLWrapper>(new Mlov().<XtrSQLWrapper>getAll(whereClause, false));
        Iterator<XtrSQLWrapper> mlovListItr = mlovList.iterator();
        Mlov mlovItem = null;
        while (mlovListItr.hasNext()) {
            mlovItem = Mlov.class.cast(mlovListItr.next());
        }
        return mlovItem != null ? mlovItem.getCode() : "";
    }

    public static Mlov getHandler()
    {
        // Created on the first call and reused on every later call.
        if(mlovTableHandler == null)
        {
            mlovTableHandler = new Mlov();
        }
        return mlovTableHandler;
    }


}
