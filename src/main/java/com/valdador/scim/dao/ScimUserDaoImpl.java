/*
 * Hibernate lookups for ScimUser rows, either by exact userName or as a list narrowed by a simple
 * filter string of the form property, operator, value. The filter becomes one Hibernate criterion
 * added to a DetachedCriteria; a blank or too-short filter adds nothing, so the list holds every
 * row.
 */
package com.valdador.scim.dao;

import com.valdador.pwfl.support.HibernateEditableDao;
import com.valdador.scim.entity.ScimUser;

import java.util.List;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ScimUserDaoImpl extends HibernateEditableDao<ScimUser, Long> implements ScimUserDao {

    public ScimUser getByScimUserName(String scimUserName) {
        DetachedCriteria dc = DetachedCriteria.forClass(ScimUser.class);
        dc.add(Restrictions.eq("userName", scimUserName));
        return findOne(dc);
    }

    public List<ScimUser> getAll(String filter) {
        DetachedCriteria dc = DetachedCriteria.forClass(ScimUser.class);

        Criterion criterion = parseSimpleFilter(filter);

        if (criterion != null) {
            dc.add(criterion);
        }

        return findByCriteria(dc);
    }

    /**
     * Example: 'userName eq "jdoe"' splits into userName, eq and "jdoe", and yields
     * Restrictions.eq("userName", "jdoe"); the property token is used directly as the entity
     * property name.
     */
    private Criterion parseSimpleFilter(String filter) {
        if (StringUtils.isBlank(filter)) {
            return null;
        }

        filter = filter.trim();

        String[] parts = filter.split("\\s+");
        // Fewer than three tokens, such as "userName eq", counts as no filter rather than an
        // error.
        if (parts.length < 3) {
            return null;
        }

        String property = parts[0];
        String operator = parts[1];

        // The value is the rest of the string after the operator, so spaces survive: 'name eq "Ann
        // Lee"' gives "Ann Lee" with its quotes.
        String valueRaw = filter.substring(filter.indexOf(operator) + operator.length()).trim();

        // Only one leading and one trailing double quote are removed; inner quotes stay.
        String value = valueRaw.replaceAll("^\"|\"$", "");

        // Operator matching ignores case; like and ilike take the value as the pattern unchanged,
        // so wildcards must be written in the filter.
        switch (operator.toLowerCase()) {
            case "eq":
                return Restrictions.eq(property, value);
            case "ne":
                return Restrictions.ne(property, value);
            case "like":
                return Restrictions.like(property, value);
            case "ilike":
                return Restrictions.ilike(property, value);
            default:
                // Any other operator throws instead of being ignored.
                throw new NotImplementedException("SCIM users filter operator " + operator + " not implemented.");
        }
    }

}
