/*
 * Defines the SCIM user operations, each keyed by the SCIM userName rather than a database id,
 * together with building the resource URI for a user.
 */
package com.valdador.scim.service;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.scim.dto.ScimUserDto;

import java.net.URI;
import java.util.List;

public interface ScimUserService {
	
	List<ScimUserDto> getUsers(String filter, String sortBy, String sortOrder, String attributes);

	/**
	 * The implementation returns null, rather than throwing, when either the SCIM record or its
	 * linked platform user is absent.
	 */
	ScimUserDto getByScimUserName(String scimUserName);

	ScimUserDto createUser(ScimUserDto scimUserDto) throws UserAlreadyExistException, GroupNotFoundException;
		
	ScimUserDto updateUser(ScimUserDto scimUserDto) throws UserNotFoundException;

	ScimUserDto deactivateUser(ScimUserDto scimUserDto);

	void deleteUser(String scimUserName);

	URI getUserUri(ScimUserDto user);

}
