package indi.shinado.piping.saas;

/** A query on a SaaS table (LeanCloud behind LeanCloudQuery). */
public interface ISQuery {
    void setName(String className);

    ISQuery notEqualTo(String key, Object value);

    ISQuery equalTo(String key, Object value);

    ISQuery like(String key, String regex);

    ISQuery lessThan(String key, Object value);

    ISQuery greaterThan(String key, Object value);

    ISQuery orderByDescending(String key);

    ISQuery limit(int count);

    ISQuery and(ISQuery... others);

    ISQuery or(ISQuery... others);

    void find(IFoundCallback callback);
}
