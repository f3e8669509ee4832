/*
 * Immutable value holding a publisher's polling interval and offset, its start and end instants,
 * its list source, the request, and an optional batch consumer, exposed through the getters that
 * Publisher declares. Instances come only from the nested Builder. Its setters reject null at
 * once, and its build() throws if any required property was never set, so every field except
 * consumer is non-null once constructed. toBuilder() goes the other way: it loads a new Builder
 * from an existing value so callers can change some properties and build again.
 */
package com.jalralia.client.stream;

import com.jalralia.client.Request;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

final class AutoValue_Publisher<T> extends Publisher<T> {

  private final Duration pollingInterval;

  private final Duration pollingOffset;

  private final Instant startTime;

  private final Instant endTime;

  private final ListSource<T> source;

  private final Request request;

  /**
   * This is the only property allowed to be null, so equals and hashCode handle a null consumer
   * explicitly instead of dereferencing it.
   */
  @Nullable
  private final Consumer<List<T>> consumer;

  /**
   * Private so that build() is the only way in; it stores the references as given and does no
   * checks itself, relying on the builder having already rejected nulls.
   */
  private AutoValue_Publisher(
      Duration pollingInterval,
      Duration pollingOffset,
      Instant startTime,
      Instant endTime,
      ListSource<T> source,
      Request request,
      @Nullable Consumer<List<T>> consumer) {
    this.pollingInterval = pollingInterval;
    this.pollingOffset = pollingOffset;
    this.startTime = startTime;
    this.endTime = endTime;
    this.source = source;
    this.request = request;
    this.consumer = consumer;
  }

  @Override
  protected Duration getPollingInterval() {
    return pollingInterval;
  }

  @Override
  protected Duration getPollingOffset() {
    return pollingOffset;
  }

  @Override
  protected Instant getStartTime() {
    return startTime;
  }

  @Override
  protected Instant getEndTime() {
    return endTime;
  }

  @Override
  ListSource<T> getSource() {
    return source;
  }

  @Override
  Request getRequest() {
    return request;
  }

  @Nullable
  @Override
  Consumer<List<T>> getConsumer() {
    return consumer;
  }

  @Override
  public String toString() {
    return "Publisher{"
        + "pollingInterval=" + pollingInterval + ", "
        + "pollingOffset=" + pollingOffset + ", "
        + "startTime=" + startTime + ", "
        + "endTime=" + endTime + ", "
        + "source=" + source + ", "
        + "request=" + request + ", "
        + "consumer=" + consumer
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any Publisher, not only this class, and compares through its getters, so another
    // implementation with equal property values counts as equal.
    if (o instanceof Publisher) {
      Publisher<?> that = (Publisher<?>) o;
      return this.pollingInterval.equals(that.getPollingInterval())
          && this.pollingOffset.equals(that.getPollingOffset())
          && this.startTime.equals(that.getStartTime())
          && this.endTime.equals(that.getEndTime())
          && this.source.equals(that.getSource())
          && this.request.equals(that.getRequest())
          && (this.consumer == null ? that.getConsumer() == null : this.consumer.equals(that.getConsumer()));
    }
    return false;
  }

  /**
   * Folds the seven property hashes in declaration order: start at 1, multiply by 1000003, XOR the
   * next hash, and repeat, with int overflow simply wrapping. After the first two steps h$ is
   * 1000003 XOR the interval's hash. It uses the same fields as equals, so equal values hash
   * alike.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= pollingInterval.hashCode();
    h$ *= 1000003;
    h$ ^= pollingOffset.hashCode();
    h$ *= 1000003;
    h$ ^= startTime.hashCode();
    h$ *= 1000003;
    h$ ^= endTime.hashCode();
    h$ *= 1000003;
    h$ ^= source.hashCode();
    h$ *= 1000003;
    h$ ^= request.hashCode();
    h$ *= 1000003;
    // A null consumer contributes 0, which matches equals, where two null consumers compare equal.
    h$ ^= (consumer == null) ? 0 : consumer.hashCode();
    return h$;
  }

  /**
   * Starts a new Builder preloaded with this value's properties; this instance itself is left
   * unchanged.
   */
  @Override
  Publisher.Builder<T> toBuilder() {
    return new AutoValue_Publisher.Builder<T>(this);
  }

  /**
   * Mutable holder whose fields stay null until set, which is how build() detects properties that
   * were never supplied.
   */
  static final class Builder<T> extends Publisher.Builder<T> {
    private Duration pollingInterval;
    private Duration pollingOffset;
    private Instant startTime;
    private Instant endTime;
    private ListSource<T> source;
    private Request request;
    private Consumer<List<T>> consumer;
    Builder() {
    }
    /**
     * Copy constructor used by toBuilder(); it reads through the getters of the given Publisher.
     */
    private Builder(Publisher<T> source) {
      this.pollingInterval = source.getPollingInterval();
      this.pollingOffset = source.getPollingOffset();
      this.startTime = source.getStartTime();
      this.endTime = source.getEndTime();
      this.source = source.getSource();
      this.request = source.getRequest();
      this.consumer = source.getConsumer();
    }
    @Override
    Publisher.Builder<T> setPollingInterval(Duration pollingInterval) {
      if (pollingInterval == null) {
        throw new NullPointerException("Null pollingInterval");
      }
      this.pollingInterval = pollingInterval;
      return this;
    }
    @Override
    Publisher.Builder<T> setPollingOffset(Duration pollingOffset) {
      if (pollingOffset == null) {
        throw new NullPointerException("Null pollingOffset");
      }
      this.pollingOffset = pollingOffset;
      return this;
    }
    @Override
    Publisher.Builder<T> setStartTime(Instant startTime) {
      if (startTime == null) {
        throw new NullPointerException("Null startTime");
      }
      this.startTime = startTime;
      return this;
    }
    @Override
    Publisher.Builder<T> setEndTime(Instant endTime) {
      if (endTime == null) {
        throw new NullPointerException("Null endTime");
      }
      this.endTime = endTime;
      return this;
    }
    @Override
    Publisher.Builder<T> setSource(ListSource<T> source) {
      if (source == null) {
        throw new NullPointerException("Null source");
      }
      this.source = source;
      return this;
    }
    @Override
    Publisher.Builder<T> setRequest(Request request) {
      if (request == null) {
        throw new NullPointerException("Null request");
      }
      this.request = request;
      return this;
    }
    @Override
    Publisher.Builder<T> setConsumer(Consumer<List<T>> consumer) {
      // Unlike the other setters, this accepts null, so passing null clears a consumer copied in
      // by toBuilder().
      this.consumer = consumer;
      return this;
    }
    @Override
    Publisher<T> build() {
      // The setters already refuse null, so a null here means the property was never set.
      if (this.pollingInterval == null
          || this.pollingOffset == null
          || this.startTime == null
          || this.endTime == null
          || this.source == null
          || this.request == null) {
        // Names each missing property in declaration order, each prefixed with a space; if only
        // startTime and request are unset, the message reads "Missing required properties:
        // startTime request".
        StringBuilder missing = new StringBuilder();
        if (this.pollingInterval == null) {
          missing.append(" pollingInterval");
        }
        if (this.pollingOffset == null) {
          missing.append(" pollingOffset");
        }
        if (this.startTime == null) {
          missing.append(" startTime");
        }
        if (this.endTime == null) {
          missing.append(" endTime");
        }
        if (this.source == null) {
          missing.append(" source");
        }
        if (this.request == null) {
          missing.append(" request");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Publisher<T>(
          this.pollingInterval,
          this.pollingOffset,
          this.startTime,
          this.endTime,
          this.source,
          this.request,
          this.consumer);
    }
  }

}
