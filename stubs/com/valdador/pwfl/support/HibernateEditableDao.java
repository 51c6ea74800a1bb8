// Stand-in for the platform that loads this plug-in: runs on the current session of the host's
// SessionFactory, so callers need a transaction.
package com.valdador.pwfl.support;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class HibernateEditableDao<T, ID> implements EditableDao<T, ID> {

    @Autowired
    private SessionFactory sessionFactory;

    protected T findOne(DetachedCriteria criteria) {
        return (T) criteria.getExecutableCriteria(session()).uniqueResult();
    }

    protected List<T> findByCriteria(DetachedCriteria criteria) {
        return criteria.getExecutableCriteria(session()).list();
    }

    @Override
    public void save(T entity) {
        session().save(entity);
    }

    @Override
    public void update(T entity) {
        session().update(entity);
    }

    @Override
    public void delete(T entity) {
        session().delete(entity);
    }

    private Session session() {
        return sessionFactory.getCurrentSession();
    }

}
