/*
 * Provisions SCIM users by keeping two records in step: a ScimUser row, handled through the DAO,
 * and a platform User, handled through UserService. The two are linked by userId, which holds the
 * User's objectId. Each lookup starts from the SCIM userName, resolves the ScimUser and then
 * fetches the User. The mutating methods throw UserNotFoundException when either record is
 * missing, and they finish by re-reading through getByScimUserName, so the returned DTO reflects
 * what was stored. Plugin settings come from a JSON configuration file, which getConfiguration
 * reads and parses with Gson on every call.
 */
package com.valdador.scim.service;

import com.google.gson.Gson;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.scim.configuration.ConfigurationDto;
import com.valdador.scim.dao.ScimUserDaoImpl;
import com.valdador.scim.dto.ScimUserDto;
import com.valdador.scim.dto.ScimUserMapper;
import com.valdador.scim.entity.ScimUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Service
@RequiredArgsConstructor(onConstructor_ = @Autowired)
@Slf4j
public class ScimUserServiceImpl implements ScimUserService {

	/**
	 * Identifier of the configuration file; it is passed to readFile together with the plugin key.
	 */
	public static final String CONFIG_FILE_ID = "SCIM Config";
	private final ScimUserDaoImpl scimUserDao;
	private final UserService userService;
	private final ConfigurationFileService configurationFileService;
	private final Plugin plugin;
	private final ScimUserMapper scimUserMapper;
	private final Gson gson = new Gson();

	@Override
	@Transactional
	public List<ScimUserDto> getUsers(String filter, String sortBy, String sortOrder, String attributes) {
		// List entries carry only userName, userType and id, where id is the scimId. active stays
		// unset because no platform User is fetched here, unlike in getByScimUserName.
		return this.scimUserDao.getAll(filter).stream().map(user -> {
			ScimUserDto userDto = new ScimUserDto();
			userDto.setUserName(user.getUserName());
			userDto.setUserType(user.getUserType());
			userDto.setId(user.getScimId());
			return userDto;
		}).collect(Collectors.toList());
	}

	@Override
	@Transactional
	public ScimUserDto getByScimUserName(String scimUserName) {
		ScimUser scimUser = this.scimUserDao.getByScimUserName(scimUserName);

		if (scimUser == null) {
			return null;
		}
		// The platform user is resolved by the objectId that was stored in userId at creation.
		User user = this.userService.getUser(scimUser.getUserId());

		if (user == null) {
			return null;
		}

		ScimUserDto dto = new ScimUserDto();
		dto.setUserName(scimUser.getUserName());
		Boolean active = user.isActive();
		// A null active flag on the platform user is reported as inactive.
		dto.setActive(active != null ? active : false);
		dto.setUserType(scimUser.getUserType());
		dto.setId(scimUser.getScimId());
		return dto;
	}

	@Override
	@Transactional
	public ScimUserDto createUser(ScimUserDto scimUserDto) throws UserAlreadyExistException, GroupNotFoundException {
		User newUser = scimUserMapper.toUser(scimUserDto, getConfiguration());
		log.info("Create user {} (SCIM userName: {}) ", newUser.getUserName(), scimUserDto.getUserName());
		String defaultGroup = getConfiguration().getDefaultGroup();
		// The check runs before UserService.createUser, so a missing or blank default group stops
		// the request before any platform user is created.
		if (StringUtils.isBlank(defaultGroup)) {
			throw new IllegalStateException("Default user group not configured");
		}
		this.userService.createUser(newUser, getConfiguration().getDefaultGroup());
		// Reloads the user by name to obtain its objectId, which becomes the link stored in
		// ScimUser.userId.
		newUser = this.userService.getUser(newUser.getUserName());

		// scimId is set to the SCIM userName, so for userName "jdoe" the id returned to clients is
		// also "jdoe", matching the path segment that getUserUri builds.
		ScimUser scimUser = ScimUser.builder()
				.userName(scimUserDto.getUserName())
				.scimId(scimUserDto.getUserName())
				.userType(scimUserDto.getUserType())
				.userId(newUser.getObjectId())
				.build();

		this.scimUserDao.save(scimUser);
		// Returning through the lookup fills active from the newly created platform user.
		return getByScimUserName(scimUser.getUserName());
	}

	@Override
	@Transactional
	public ScimUserDto updateUser(ScimUserDto scimUserDto) throws UserNotFoundException {
		ScimUser scimUser = this.scimUserDao.getByScimUserName(scimUserDto.getUserName());
		if (scimUser == null) {
			throw new UserNotFoundException();
		}
		User user = this.userService.getUser(scimUser.getUserId());
		if (user == null) {
			throw new UserNotFoundException();
		}
		log.info("Update user {} (SCIM userName: {}) ", user.getUserName(), scimUserDto.getUserName());

		// Each helper compares the fields and also copies changed values onto the loaded object,
		// so the persistence call runs only when something differed.
		if (shouldUpdateScimUser(scimUserDto, scimUser)) {
			this.scimUserDao.update(scimUser);
		}
		if (shouldUpdateUser(scimUserDto, user)) {
			this.userService.updateUser(user);
		}

		return getByScimUserName(scimUserDto.getUserName());
	}

	private boolean shouldUpdateScimUser(final ScimUserDto scimUserDto, ScimUser scimUser) {
		boolean scimUserUpdated = false;
		// Objects.equals treats two null user types as equal, so a null-to-null case triggers no
		// update.
		if (!Objects.equals(scimUser.getUserType(), scimUserDto.getUserType())) {
			scimUser.setUserType(scimUserDto.getUserType());
			scimUserUpdated = true;
		}
		return scimUserUpdated;
	}

	private boolean shouldUpdateUser(final ScimUserDto scimUserDto, User user) {
		boolean userUpdated = false;
		// Example: a stored first name "Ann" with a DTO givenName of "Anna" sets firstName to
		// "Anna" and marks the user as changed; equal values leave the flag false.
		if (!user.getFirstName().equals(scimUserDto.getName().getGivenName())) {
			user.setFirstName(scimUserDto.getName().getGivenName());
			userUpdated = true;
		}
		if (!user.getLastName().equals(scimUserDto.getName().getFamilyName())) {
			user.setLastName(scimUserDto.getName().getFamilyName());
			userUpdated = true;
		}
		// Takes the first email whose primary flag is true. If none is marked primary, get()
		// throws NoSuchElementException and the transactional update is rolled back.
		String primaryMail = scimUserDto.getEmails().stream()
				.filter(ScimUserDto.Email::getPrimary)
				.findFirst()
				.get()
				.getValue();
		if (!user.getEmail().equals(primaryMail)) {
			user.setEmail(primaryMail);
			userUpdated = true;
		}
		return userUpdated;
	}

	@Override
	@Transactional
	public void deleteUser(String scimUserName) {
		ScimUser scimUser = this.scimUserDao.getByScimUserName(scimUserName);
		if (scimUser == null) {
			throw new UserNotFoundException();
		}
		User user = this.userService.getUser(scimUser.getUserId());
		if (user == null) {
			throw new UserNotFoundException();
		}
		// The platform user is deleted before its SCIM link, and both steps run in one
		// transaction.
		this.userService.deleteUser(user.getUserName());
		this.scimUserDao.delete(scimUser);
	}

	@Override
	@Transactional
	public ScimUserDto deactivateUser(ScimUserDto scimUserDto) {
		ScimUser scimUser = this.scimUserDao.getByScimUserName(scimUserDto.getUserName());
		if (scimUser == null) {
			throw new UserNotFoundException();
		}
		User user = this.userService.getUser(scimUser.getUserId());
		if (user == null) {
			throw new UserNotFoundException();
		}
		log.info("Deactivate user {} (SCIM userName: {}) ", user.getUserName(), scimUser.getUserName());
		// A blank or missing deactivation target setting falls back to the user name "admin".
		String targetUserName = StringUtils.isBlank(getConfiguration().getDeactivationTargetUserName())
				? "admin"
				: getConfiguration().getDeactivationTargetUserName();
		this.userService.deactivateUser(user.getUserName(), targetUserName, true);
		return getByScimUserName(scimUserDto.getUserName());
	}

	@Override
	public URI getUserUri(ScimUserDto user) {
		// Appends the userName as the last path segment of the current request URL; for example, a
		// request to /Users gives /Users/jdoe. This needs an active servlet request.
		return ServletUriComponentsBuilder.fromCurrentRequest().path("/{id}").buildAndExpand(user.getUserName()).toUri();
	}

	private ConfigurationDto getConfiguration() {
		// The try-with-resources block closes the stream, and IOException is rethrown unchecked.
		// The file is read again on each call, so createUser reads it three times.
		try (InputStream file = this.configurationFileService.readFile(this.plugin.getKey(), CONFIG_FILE_ID)) {
			String config = IOUtils.toString(file, Charset.defaultCharset());
			return gson.fromJson(config, ConfigurationDto.class);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
