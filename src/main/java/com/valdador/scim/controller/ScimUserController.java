/*
 * Serves the SCIM /Users resource by handing each request to ScimUserService and shaping the HTTP
 * answer. Single users are addressed by their SCIM user name in the path, which PUT also copies
 * into the body before the service sees it. PUT picks deactivation or a plain update from the
 * active flag. The two local exception handlers turn UserAlreadyExistException into 409 and
 * UserNotFoundException into 404, both with an empty body.
 */
package com.valdador.scim.controller;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.scim.dto.ScimListResponse;
import com.valdador.scim.dto.ScimUserDto;
import com.valdador.scim.service.ScimUserService;

import lombok.RequiredArgsConstructor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * SCIM 2.0 /Users endpoint. Bodies are taken as application/scim+json, as identity providers send
 * them, and as application/json.
 */
@RestController
@RequestMapping("/scim/v2/Users")
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class ScimUserController {

	/**
	 * Listed with APPLICATION_JSON in the consumes of POST and PUT; Spring refuses a request with
	 * any other Content-Type with 415.
	 */
	private static final String SCIM_JSON_VALUE = "application/scim+json";
	private final ScimUserService scimUserService;

	@GetMapping
	public ScimListResponse<ScimUserDto> getUsers(@RequestParam(required = false) String filter,
			@RequestParam(required = false) String sortBy, @RequestParam(required = false) String sortOrder,
			@RequestParam(required = false) String attributes) {
		// All four query parameters are optional and reach the service unchanged, as null when
		// absent; the tests read the wrapped list as totalResults and Resources.
		return new ScimListResponse<>(this.scimUserService.getUsers(filter, sortBy, sortOrder, attributes));
	}

	@GetMapping("/{userName}")
	public ResponseEntity<ScimUserDto> getUser(@PathVariable String userName) {
		ScimUserDto user = this.scimUserService.getByScimUserName(userName);
		// A null from the service means no such user and is answered 404 with no body.
		return user == null ? ResponseEntity.notFound().build() : ResponseEntity.ok(user);
	}

	@PostMapping(consumes = {SCIM_JSON_VALUE, MediaType.APPLICATION_JSON_VALUE})
	public ResponseEntity<ScimUserDto> createUser(@RequestBody ScimUserDto scimUserDto)
			throws UserAlreadyExistException, GroupNotFoundException {
		ScimUserDto user = this.scimUserService.createUser(scimUserDto);
		// Answers 201 with the created user as body and a Location header that the service builds
		// from that user.
		return ResponseEntity.created(this.scimUserService.getUserUri(user)).body(user);
	}

	@PutMapping(value = "/{userName}", consumes = {SCIM_JSON_VALUE, MediaType.APPLICATION_JSON_VALUE})
	public ScimUserDto updateUser(@PathVariable String userName, @RequestBody ScimUserDto scimUserDto) {
		// The name in the path wins over any userName in the body.
		scimUserDto.setUserName(userName);
		// Only an explicit false deactivates; an absent (null) or true flag goes to updateUser,
		// and the null case cannot throw here.
		if (Boolean.FALSE.equals(scimUserDto.getActive())) {
			return this.scimUserService.deactivateUser(scimUserDto);
		}
		return this.scimUserService.updateUser(scimUserDto);
	}

	@DeleteMapping("/{userName}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteUser(@PathVariable String userName) {
		this.scimUserService.deleteUser(userName);
	}

	@ExceptionHandler(UserAlreadyExistException.class)
	@ResponseStatus(HttpStatus.CONFLICT)
	public void userAlreadyExists() {
	}

	@ExceptionHandler(UserNotFoundException.class)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	public void userNotFound() {
	}

}
