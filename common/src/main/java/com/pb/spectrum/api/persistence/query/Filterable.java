package com.pb.spectrum.api.persistence.query;

public interface Filterable {

  /**
   * The one bind marker, compared by identity and printed as "?".
   */
  Object BIND_MARKER = new Object() {
    @Override
    public String toString() {
      return "?";
    }
  };
}
