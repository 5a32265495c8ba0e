package pl.welrerex.calendar.database;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;

import hirondelle.date4j.DateTime;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import pl.welrerex.calendar.model.Note;

/**
 * Wraps the ORMLite dao for Note rows. The date column is the key and holds epoch milliseconds in
 * the default time zone. Callers repaint the calendar cells themselves.
 */
public class NotesDao {

    private RuntimeExceptionDao<Note, Integer> noteDao;

    public NotesDao(RuntimeExceptionDao<Note, Integer> noteDao) {
        this.noteDao = noteDao;
    }

    /**
     * Notes of the day that contains the given date, from its local midnight up to, but not
     * including, the next one, so a date with a time of day finds that day's note.
     */
    public List<Note> queryForDate(DateTime date) {
        DateTime dayStart = DateTime.forDateOnly(date.getYear(), date.getMonth(), date.getDay());
        try {
            return noteDao.queryBuilder().where()
                          .ge(Note.FIELD_DATE, dayStart.getMilliseconds(TimeZone.getDefault()))
                          .and()
                          .lt(Note.FIELD_DATE, dayStart.plusDays(1).getMilliseconds(TimeZone.getDefault()))
                          .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void create(Note note) {
        noteDao.create(note);
    }

    public void update(Note note) {
        noteDao.update(note);
    }

    public void delete(Note note) {
        noteDao.delete(note);
    }

    public List<Note> getAll() {
        return noteDao.queryForAll();
    }

    public void deleteAll() {
        DeleteBuilder<Note, Integer> deleteBuilder = noteDao.deleteBuilder();
        try {
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one row per note without a transaction; no cells are repainted.
     */
    public void addAll(Set<Note> notes) {
        for (Note note : notes) {
            noteDao.create(note);
        }
    }
}
