/*
 * JPA entity stored in table pm_scim_user that links a SCIM identity (scimId, userName, userType)
 * to a platform user through userId. Because scimId and userId each have a unique column
 * constraint, one SCIM record maps to at most one platform user.
 */
package com.valdador.scim.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Table(name="pm_scim_user")
@SequenceGenerator(name = "pm_scim_user_id_seq", sequenceName = "pm_scim_user_profile_id_seq")
public class ScimUser {

	/**
	 * The database-generated key is internal; SCIM clients are given scimId instead.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "scim_id", unique = true)
	private String scimId;

	@Column(name="user_id", unique = true)
	private Long userId;

	private String userName;
	private String userType;

}
