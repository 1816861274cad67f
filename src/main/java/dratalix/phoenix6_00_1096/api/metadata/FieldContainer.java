/*
 * Common contract for anything that holds member fields, letting parsing, copying and path code
 * add, replace and look up members by index or name without knowing the concrete container.
 */
package dratalix.phoenix6_00_1096.api.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Object or complex field that holds member fields.
 */
public interface FieldContainer extends MetaContainer
{
	MetaObject getEntity();

	void addMember(MetaField field);

	void addMembers(ArrayList<MetaField> list);

	List<MetaField> getMemberList();

	MetaField getMemberAt(int idx);

	void replaceMember(MetaField prev, MetaField next);

	MetaField getMemberByName(String name);

	FieldContainer getContainer();

	String getName();

	String getQualifiedName();
}
