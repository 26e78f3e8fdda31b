/*
 * Describes a lab-order city row, with its id, name, deleted flag and timestamp, keyed by cityId,
 * and loads matching rows from the persistence base as a typed list.
 */
package com.selsadex.model;

import java.util.ArrayList;

public class LabOrderCity extends XtrSQLWrapper
{
    /**
     * The fields are public as well as having accessors, so direct writes bypass the setters.
     */
    public int                  cityId;
    public String               cityName;
    public boolean              isDeleted;
    public String               lastTimestamp;

    @Override
    public String[] getPojoFields()
    {
        return new String[] { "cityId", "cityName", "isDeleted", "lastTimestamp" };
    }

    public int getCityId()
    {
        return cityId;
    }

    public void setCityId(int cityId)
    {
        this.cityId = cityId;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public boolean getIsDeleted()
    {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }

    public String getLastTimestamp()
    {
        return lastTimestamp;
    }

    public void setLastTimestamp(String lastTimestamp)
    {
        this.lastTimestamp = lastTimestamp;
    }

    @Override
    public String getPrimaryKey()
    {
        return "cityId";
    }

    @Override
    public String getPrimaryKeyValue()
    {
        return String.valueOf(this.cityId);
    }
    
    @Override
    public XtrSQLWrapper getInstance()
    {
        return new LabOrderCity();
    }
    
    /**
     * Uses a fresh instance only to call getAll with the caller's condition and distinct flag,
     * then casts each returned row to LabOrderCity. The variable is reused for each row, so the
     * list holds the returned objects in the order getAll gives them.
     */
    public ArrayList<LabOrderCity> getAllLabOrderCityList( String condition, boolean distinct)
    {
        ArrayList<LabOrderCity> labOrderCityList = new ArrayList<LabOrderCity>();
        LabOrderCity labOrderCity = new LabOrderCity();
        for(Object xtrSQLWrapperLabOrderCity : labOrderCity.getAll(condition,distinct))
        {
            labOrderCity = LabOrderCity.class.cast(xtrSQLWrapperLabOrderCity);
            labOrderCityList.add(labOrderCity);
        }
        return labOrderCityList;
    }
}
