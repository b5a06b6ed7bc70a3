/*
 * Supplies the next number of a named sequence, either alone or after a prefix.
 */
package jcf.commons.id.dao;

public interface SequenceDao {

    public int getNextId(String sequenceName);

    public String getNextId(String sequenceName, String prefix);
}
