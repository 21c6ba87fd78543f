package com.pelmetix.lib.utils.seq;

/**
 * This class holds a reference to some object. When user call {@link #setTag(Object)} onTagChanged(Object, Object)}
 * is called where object reference is processed. In onTagChanged() the container should decide should it clear the
 * object, nullify it or do any other action.</br>
 */
public abstract class AbstractTaggedContainer<T, E> {

	private E tag;
	protected T obj;

	{
		// Runs from the instance initializer, before any subclass field initializer or constructor
		// body. Its return value becomes the initial obj.
		obj = onTagChanged(null, null);
	}

	protected abstract T onTagChanged(E oldTag, E newTag);

	/**
	 * check tag for equality
	 * @return true if tag changed
	 */
	public boolean setTag(E tag) {
		// The reference check covers null to null, and equals is only called on a non-null new
		// tag.
		if (tag == this.tag)
			return false;
		if (tag != null && tag.equals(this.tag))
			return false;
		E old = this.tag;
		this.tag = tag;
		obj = onTagChanged(old, tag);
		return true;
	}

	public E getTag() {
		return tag;
	}

	public T get() {
		return obj;
	}

}
