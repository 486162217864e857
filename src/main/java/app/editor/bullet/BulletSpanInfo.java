package app.editor.bullet;

import com.ralrazo.aurora.editor.span.MyBulletSpan;

/**
 * One text line's bounds and the bullet span chosen for it, or null if it has none. When
 * TextChecks splits lines, lineEnd is the index of the line's '\n' or the text length.
 */
public final class BulletSpanInfo {
    public int line;
    public int lineStart;
    public int lineEnd;
    public MyBulletSpan bulletSpan;

    public final int getLineEnd() {
        return this.lineEnd;
    }

    public final int getLineStart() {
        return this.lineStart;
    }

    public final MyBulletSpan getBulletSpan() {
        return this.bulletSpan;
    }

    public final void setLine(int line) {
        this.line = line;
    }

    public final void setLineEnd(int lineEnd) {
        this.lineEnd = lineEnd;
    }

    public final void setLineStart(int lineStart) {
        this.lineStart = lineStart;
    }

    public final void setBulletSpan(MyBulletSpan bulletSpan) {
        this.bulletSpan = bulletSpan;
    }

    @Override
    public String toString() {
        return "BulletSpanInfo{line=" + this.line + ", lineStart=" + this.lineStart + ", lineEnd=" + this.lineEnd + ", myBulletSpan=" + bulletSpan + '}';
    }
}
