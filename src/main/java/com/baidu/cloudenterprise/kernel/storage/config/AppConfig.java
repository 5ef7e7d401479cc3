/*
 * Process-wide config backed by an encrypted PreferenceStore. getInstance lazily creates the
 * single instance using double-checked locking. init must run before importProperties, because
 * importProperties uses the store without a null check.
 */
package com.baidu.cloudenterprise.kernel.storage.config;

import android.content.Context;

import java.util.Properties;

public class AppConfig extends BaseConfig {

  private static volatile AppConfig instance;

  private IParameter parameters = null;
  
  private AppConfig() {
  }
  
  public static AppConfig getInstance() {
    if (instance == null) {
      synchronized (AppConfig.class) {
        if (instance == null) {
          instance = new AppConfig();
        }
      }
    }

    return instance;
  }
  
  public void init(Context context) {
      // Later calls keep the first store and the context it was built with.
      if (store == null) {
          parameters = new EncryptParameter(this, context);
          store = new PreferenceStore(null, parameters);
      }
      String message = "config init " + store.toString();
  }
  
  public boolean importProperties(Properties props) {

      if (props == null || props.size() == 0) {
          return false;
      }

      store.load(props);
      // Returns the result of the flush; null or empty properties return false without touching
      // the store.
      return store.flush();
  }

}
