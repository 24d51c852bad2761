package com.selravia.ics.valueobjects;

import java.io.Serializable;

/**
 * Value Object for returning a Transliteration Table.
 * @see com.selravia.ics.api.TranslitManager
 * @see IMAPIConstants
 */
public class TranslitData implements Serializable { 

  private byte[] data;
  private String dataKey;

  /**
   * Provided for Serializability.
   */
  public TranslitData() {
  }
  
  public TranslitData(byte[] data, String dataKey) {
    // The array and key are stored as given, by reference. The no-argument constructor leaves both
    // null.
    this.data = data;
    this.dataKey = dataKey;
  }
  
  /**
   * Retrieve transliteration table data.
   * @return contents of the transliteration table carried as a byte array.
   */
  public byte[] getTranslitData() {
    return this.data;
  }
  
  /**
   * Retrieve the transliteration table's unique alphanumeric identifier.
   * @return the unique alphanumeric identifier of the transliteration table.
   */
  public String getTranslitDataKey(){
    return this.dataKey;
  }  
  
  /**
   * Changing this value breaks reading instances serialized with the current one.
   */
  static final long serialVersionUID = 2003070200000000000l;

}
