/*
 * Holds one patient identifier row, stored through XtrSQLWrapper: the identifier value, the
 * authority that assigned it, the owning patient id and a timestamp. The row is keyed by
 * identifierValue. PatientMRNList builds these through parseJSONResponse, stores each with add()
 * and indexes them by assigning authority.
 */
package com.selsadex.model;

import com.selsadex.annotations.XtrClassSecurity;
import com.selsadex.annotations.XtrFieldSecurity;

@XtrClassSecurity(needSecurity=true)
public class PatientMRN extends XtrSQLWrapper
{
  
private static final long serialVersionUID = 1L;

@XtrFieldSecurity(encrypt = false, decrypt = false)
private long patientId;
      
@XtrFieldSecurity(encrypt = false, decrypt = false)
private String identifierValue;          

@XtrFieldSecurity(encrypt = false, decrypt = false)
private String assigningAuthority;          
   
@XtrFieldSecurity(encrypt = false, decrypt = false)
private String lastTimestamp;
      
    
      /** (non-Javadoc)
     * @see com.selsadex.model.XtrSQLWrapper#getPrimaryKey()
     */
    @Override
    public String getPrimaryKey() {
        // Because the key is the identifier string, one patientId can own several rows as long as
        // their identifier values differ.
        return "identifierValue";
    }
   
    @Override
    public String getPrimaryKeyValue() {
        // Returns null while identifierValue is unset.
        return this.identifierValue;
    }
   
    public long getPatientId() {
          return patientId;
      }



        public void setPatientId(long a_patientId) { 
           this.patientId = a_patientId; 
      } 


           
    
          public String getIdentifierValue() {
          return identifierValue;
      }



        public void setIdentifierValue(String a_identifierValue) { 
           this.identifierValue = a_identifierValue; 
      } 


           
    
          public String getAssigningAuthority() {
          return assigningAuthority;
      }



        public void setAssigningAuthority(String a_assigningAuthority) { 
           this.assigningAuthority = a_assigningAuthority; 
      } 


           
    
          public String getLastTimestamp() {
          return lastTimestamp;
      }



        public void setLastTimestamp(String a_lastTimestamp) { 
           this.lastTimestamp = a_lastTimestamp; 
      } 


           

	/* (non-Javadoc)
	 * @see com.selsadex.model.XtrSQLWrapper#getInstance()
	 */
	@Override
	public XtrSQLWrapper getInstance() {
		// Gives the base a blank instance to fill.
		return new PatientMRN();
	}

/* (non-Javadoc)
 * @see com.selsadex.model.XtrSQLWrapper#getPojoFields()
 */
@Override
public String[] getPojoFields() {
	
	// Field names of the stored columns; the key column identifierValue must stay among them.
	return new String[]{
			"patientId",
			"identifierValue",
			"assigningAuthority",
			"lastTimestamp" 
		};
}
          
}
