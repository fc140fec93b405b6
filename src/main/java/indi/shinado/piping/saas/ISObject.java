package indi.shinado.piping.saas;

import java.util.Date;

/** A row of a SaaS table (LeanCloud behind LeanCloudObject). */
public interface ISObject {
    void setName(String className);

    String getObjectId();

    void setObjectId(String objectId);

    void put(String key, Object value);

    void save(ISucceedCallback callback);

    void increment(String key);

    String getString(String key);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    Date getDate(String key);

    ISObject getObject(String key);
}
