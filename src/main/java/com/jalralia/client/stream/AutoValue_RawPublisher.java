/*
 * Immutable RawPublisher value carrying a polling interval and offset, a start and end instant, a
 * RawRows handle, two name strings, and an optional consumer of RawRow batches. Values are created
 * by the nested Builder, where each setter except setConsumer throws NullPointerException on null.
 * Its build() throws IllegalStateException naming every required property still unset, so seven of
 * the eight fields are guaranteed non-null. toBuilder() seeds a fresh Builder from an existing
 * value to derive a modified copy without touching the original, and equals, hashCode and toString
 * all walk the same eight properties in the same order.
 */
package com.jalralia.client.stream;

import com.jalralia.client.RawRows;
import com.jalralia.client.dto.RawRow;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

final class AutoValue_RawPublisher extends RawPublisher {

  private final Duration pollingInterval;

  private final Duration pollingOffset;

  private final Instant startTime;

  private final Instant endTime;

  private final RawRows rawRows;

  private final String rawDbName;

  private final String rawTableName;

  /**
   * Nullable because the builder never requires it, so code reading getConsumer() must handle
   * null.
   */
  @Nullable
  private final Consumer<List<RawRow>> consumer;

  /**
   * Reached only from Builder.build(), which has already checked the required values, so no
   * validation is repeated here.
   */
  private AutoValue_RawPublisher(
      Duration pollingInterval,
      Duration pollingOffset,
      Instant startTime,
      Instant endTime,
      RawRows rawRows,
      String rawDbName,
      String rawTableName,
      @Nullable Consumer<List<RawRow>> consumer) {
    this.pollingInterval = pollingInterval;
    this.pollingOffset = pollingOffset;
    this.startTime = startTime;
    this.endTime = endTime;
    this.rawRows = rawRows;
    this.rawDbName = rawDbName;
    this.rawTableName = rawTableName;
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
  RawRows getRawRows() {
    return rawRows;
  }

  @Override
  String getRawDbName() {
    return rawDbName;
  }

  @Override
  String getRawTableName() {
    return rawTableName;
  }

  @Nullable
  @Override
  Consumer<List<RawRow>> getConsumer() {
    return consumer;
  }

  /**
   * The consumer is printed through its own toString, and a null one appears as "consumer=null"
   * through string concatenation.
   */
  @Override
  public String toString() {
    return "RawPublisher{"
        + "pollingInterval=" + pollingInterval + ", "
        + "pollingOffset=" + pollingOffset + ", "
        + "startTime=" + startTime + ", "
        + "endTime=" + endTime + ", "
        + "rawRows=" + rawRows + ", "
        + "rawDbName=" + rawDbName + ", "
        + "rawTableName=" + rawTableName + ", "
        + "consumer=" + consumer
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any RawPublisher qualifies and is compared by getters rather than fields, so equality does
    // not depend on which concrete class the other object is.
    if (o instanceof RawPublisher) {
      RawPublisher that = (RawPublisher) o;
      // The name strings compare with String.equals, so names that differ only in letter case are
      // unequal.
      return this.pollingInterval.equals(that.getPollingInterval())
          && this.pollingOffset.equals(that.getPollingOffset())
          && this.startTime.equals(that.getStartTime())
          && this.endTime.equals(that.getEndTime())
          && this.rawRows.equals(that.getRawRows())
          && this.rawDbName.equals(that.getRawDbName())
          && this.rawTableName.equals(that.getRawTableName())
          && (this.consumer == null ? that.getConsumer() == null : this.consumer.equals(that.getConsumer()));
    }
    return false;
  }

  /**
   * Applies a multiply-then-XOR fold over all eight properties in declaration order, with int
   * overflow wrapping. h$ starts at 1 and becomes 1000003, then 1000003 XOR the interval's hash,
   * then that result times 1000003 XOR the offset's hash, and so on. Because the order is fixed,
   * swapping the db and table names generally yields a different hash even though the same two
   * strings are present.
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
    h$ ^= rawRows.hashCode();
    h$ *= 1000003;
    h$ ^= rawDbName.hashCode();
    h$ *= 1000003;
    h$ ^= rawTableName.hashCode();
    h$ *= 1000003;
    // A null consumer adds 0, which keeps hashCode consistent with the null-tolerant consumer
    // check in equals.
    h$ ^= (consumer == null) ? 0 : consumer.hashCode();
    return h$;
  }

  /**
   * Returns a new Builder holding this value's properties; later setter calls on it never affect
   * this instance.
   */
  @Override
  RawPublisher.Builder toBuilder() {
    return new AutoValue_RawPublisher.Builder(this);
  }

  /**
   * Unset fields remain null, which is the signal build() uses to detect missing required
   * properties.
   */
  static final class Builder extends RawPublisher.Builder {
    private Duration pollingInterval;
    private Duration pollingOffset;
    private Instant startTime;
    private Instant endTime;
    private RawRows rawRows;
    private String rawDbName;
    private String rawTableName;
    private Consumer<List<RawRow>> consumer;
    Builder() {
    }
    /**
     * Pulls every property through the RawPublisher getters, including a possibly null consumer.
     */
    private Builder(RawPublisher source) {
      this.pollingInterval = source.getPollingInterval();
      this.pollingOffset = source.getPollingOffset();
      this.startTime = source.getStartTime();
      this.endTime = source.getEndTime();
      this.rawRows = source.getRawRows();
      this.rawDbName = source.getRawDbName();
      this.rawTableName = source.getRawTableName();
      this.consumer = source.getConsumer();
    }
    @Override
    RawPublisher.Builder setPollingInterval(Duration pollingInterval) {
      if (pollingInterval == null) {
        throw new NullPointerException("Null pollingInterval");
      }
      this.pollingInterval = pollingInterval;
      return this;
    }
    @Override
    RawPublisher.Builder setPollingOffset(Duration pollingOffset) {
      if (pollingOffset == null) {
        throw new NullPointerException("Null pollingOffset");
      }
      this.pollingOffset = pollingOffset;
      return this;
    }
    @Override
    RawPublisher.Builder setStartTime(Instant startTime) {
      if (startTime == null) {
        throw new NullPointerException("Null startTime");
      }
      this.startTime = startTime;
      return this;
    }
    @Override
    RawPublisher.Builder setEndTime(Instant endTime) {
      if (endTime == null) {
        throw new NullPointerException("Null endTime");
      }
      this.endTime = endTime;
      return this;
    }
    @Override
    RawPublisher.Builder setRawRows(RawRows rawRows) {
      if (rawRows == null) {
        throw new NullPointerException("Null rawRows");
      }
      this.rawRows = rawRows;
      return this;
    }
    @Override
    RawPublisher.Builder setRawDbName(String rawDbName) {
      if (rawDbName == null) {
        throw new NullPointerException("Null rawDbName");
      }
      this.rawDbName = rawDbName;
      return this;
    }
    @Override
    RawPublisher.Builder setRawTableName(String rawTableName) {
      if (rawTableName == null) {
        throw new NullPointerException("Null rawTableName");
      }
      this.rawTableName = rawTableName;
      return this;
    }
    @Override
    RawPublisher.Builder setConsumer(Consumer<List<RawRow>> consumer) {
      // No null check here: null is a valid value and removes any consumer carried over by
      // toBuilder().
      this.consumer = consumer;
      return this;
    }
    @Override
    RawPublisher build() {
      // Since the setters already reject null, any null seen here comes from a property that was
      // never set after the no-argument constructor.
      if (this.pollingInterval == null
          || this.pollingOffset == null
          || this.startTime == null
          || this.endTime == null
          || this.rawRows == null
          || this.rawDbName == null
          || this.rawTableName == null) {
        // Checks run in declaration order and append a space plus the name for each gap, so a
        // builder missing only rawRows and rawTableName throws with "Missing required properties:
        // rawRows rawTableName".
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
        if (this.rawRows == null) {
          missing.append(" rawRows");
        }
        if (this.rawDbName == null) {
          missing.append(" rawDbName");
        }
        if (this.rawTableName == null) {
          missing.append(" rawTableName");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RawPublisher(
          this.pollingInterval,
          this.pollingOffset,
          this.startTime,
          this.endTime,
          this.rawRows,
          this.rawDbName,
          this.rawTableName,
          this.consumer);
    }
  }

}
