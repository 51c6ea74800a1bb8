// Stand-in for the platform that loads this plug-in: only the members the plug-in calls.
package com.valdador.pwfl.support;

public interface EditableDao<T, ID> {

    void save(T entity);

    void update(T entity);

    void delete(T entity);

}
