package com.valdador.scim.dao;

import com.valdador.pwfl.support.EditableDao;
import com.valdador.scim.entity.ScimUser;

/**
 * A DAO for {@link ScimUser} model objects.
 */
public interface ScimUserDao extends EditableDao<ScimUser, Long> {
}
