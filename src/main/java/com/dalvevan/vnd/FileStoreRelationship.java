/*
 * Immutable value object linking a getter name on an entity class to FileStore. Equality and
 * hashing go by the getter name and the class's fully qualified name, so instances can serve as
 * map keys or set members.
 */
package com.dalvevan.vnd;

import org.apache.log4j.Logger;

public class FileStoreRelationship {
	private static final Logger log = Logger
			.getLogger(FileStoreRelationship.class);
	private Class mappingEntity;
	private String getterName;

	public FileStoreRelationship(String getterName, Class mappingEntity) {
		this.mappingEntity = mappingEntity;
		this.getterName = getterName;
	}
	
	public Class getMappingEntity() {
		return this.mappingEntity;
	}
	
	public String getGetterName() {
		return this.getterName;
	}
	
	@Override
	public String toString() {
		// Gives, for example, "Relationship from Foo.getBar to FileStore".
		return String.format("Relationship from %s.%s to %s",
				this.mappingEntity.getSimpleName(),
				this.getGetterName(),
				"FileStore");
	}

	@Override
	public int hashCode() {
		// Uses the class name's hash, not the Class object's, so it agrees with equals; with both
		// fields null the result is 31 * 31 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((getterName == null) ? 0 : getterName.hashCode());
		result = prime
				* result
				+ ((mappingEntity == null) ? 0 : mappingEntity.getName()
						.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a base instance.
		if (getClass() != obj.getClass())
			return false;
		FileStoreRelationship other = (FileStoreRelationship) obj;
		if (getterName == null) {
			if (other.getterName != null)
				return false;
		} else if (!getterName.equals(other.getterName))
			return false;
		if (mappingEntity == null) {
			if (other.mappingEntity != null)
				return false;
		} else if (!mappingEntity.getName().equals(other.mappingEntity.getName()))
			return false;
		return true;
	}
}
