// Stand-in for the result object of a file and folder picker library that no registry serves:
// a is the folder the picker showed (ending in "/"), b the chosen names, c how many were chosen.
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExFilePickerParcelObject implements Parcelable {
  public String a;
  public List<String> b;
  public int c;

  public ExFilePickerParcelObject(String path, List<String> names) {
    a = path;
    b = names;
    c = names.size();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(a);
    dest.writeStringList(b);
  }

  public static final Creator<ExFilePickerParcelObject> CREATOR =
      new Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel source) {
          String path = source.readString();
          List<String> names = new ArrayList<>();
          source.readStringList(names);
          return new ExFilePickerParcelObject(path, names);
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
          return new ExFilePickerParcelObject[size];
        }
      };
}
