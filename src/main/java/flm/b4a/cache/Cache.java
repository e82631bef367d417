package flm.b4a.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;

//******************************************************************************
@BA.Author("Alex Sample") 
@BA.ShortName("Cache")
@BA.Version(1.32f)
public class Cache {

	//--------------------------------------
	//Cache mémoire/disque
	//--------------------------------------
	
	private LruCache<String, Bitmap> memoryCache;
	private DiskLruCache diskCache;
	private int memoryMaxSize;
	private int bufferSize;
	
	//Constructeur
	public Cache(){
		bufferSize=0;
		memoryMaxSize=0;
	}
	
	//Initialisation des caches mémoire et disque
	public void Initialize(final BA ba,byte memoryCachePct,long diskCacheSize,String diskCacheDir) throws IOException {
		
		//Tailles des caches
		
		//Mémoire
		if (memoryCachePct>0){
			
			//Taille maximale de la mémoire cache (% de la mémoire libre, 90% au plus)
			final int maxMemory=(int)(getFreeMemory()/100*Math.min(memoryCachePct,90));
			
			//Taille maximale de la mémoire cache en octets
			memoryMaxSize=maxMemory;
			
			//memoryCache
			memoryCache = new LruCache<String, Bitmap>(maxMemory) {
				@Override	
				protected final int sizeOf(final Bitmap bitmap) {
            // The cache size will be measured in bytes rather than number of items.
            return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}
		
		//Disque
		if (diskCacheSize>0){
					
			//Dossier cache disque
			File cacheDir;
			// An empty string selects the application's own cache directory.
			if ("".equals(diskCacheDir)) cacheDir=ba.context.getCacheDir();
			else cacheDir=new File(diskCacheDir);    
			
			//Création dossier si absent
			cacheDir.mkdirs();
			
			//Taille buffer (disque/mémoire)
			bufferSize=new StatFs(cacheDir.toString()).getBlockSize();

			//case : cache disque LRU
			
			//Initialisation du cache
			diskCache=DiskLruCache.open(cacheDir,diskCacheSize);
			
		}//if diskCacheSize
	}//Initialize

	//---------------------------Gestion de la mémoire (LRU)
	
  //Ajout d'un bitmap au cache mémoire
	public boolean PutBitmapInMemory(String key,final CanvasWrapper.BitmapWrapper bitmap) {
		
		//Ajout uniquement si taille <= mémoire cache
		if (BitmapSize(bitmap) > memoryMaxSize) return false;
		else{
			//Ajout
			synchronized(memoryCache){
				memoryCache.put(key, bitmap.getObject());
			}
			return true;
		}
		
	}//PutBitmapInMemory
	
	//Taille bitmap
	public final long BitmapSize(final CanvasWrapper.BitmapWrapper bitmap) {
		// This is an int product that is then widened to long, so it matches what sizeOf charges
		// the cache.
		return bitmap.getObject().getRowBytes() * bitmap.getObject().getHeight();
	}
	
	//Lecture d'un bitmap depuis le cache mémoire
	public final Bitmap GetBitmapFromMemory(String key){
		synchronized (memoryCache) {
			return memoryCache.get(key);
		}
	}
	
	//Suppression d'un bitmap du cache mémoire
	public final synchronized void RemoveBitmapFromMemory(String key){
		memoryCache.remove(key);
	}
	
	//Suppression du cache mémoire
	public final synchronized void ClearMemoryCache(BA ba){
		try{
			// The target of -1 is below any possible size, so every entry is evicted.
			memoryCache.trimToSize(-1);
		}
		// Nothing to remove
		catch(NoSuchElementException nse){   		
			// The exception is only logged when entries actually remain.
			if(memoryCache.size()>0){
				Common.Log("NoSuchElementException (ClearMemoryCache)");
			}
		}
		catch(Exception e){
			ba.setLastException(e);
		}
	}
	
	//Liste des éléments en mémoire
	public final synchronized Map MemoryList(){
		Map m=new Map();
		m.Initialize();
		
		m.getObject().putAll(memoryCache.snapshot());
		return m;
	}
	
	//Accesseurs
	
	//Est en mémoire?
	public final synchronized boolean IsInMemory(String key){
		return memoryCache.containsKey(key);
	}
	
	//Taille du cache utilisée en mémoire
	public final int MemoryUsed(){
		return memoryCache.size();
	}
	
	//Taille du cache libre en mémoire
	public final int MemoryFree(){
		return memoryMaxSize-memoryCache.size();
	}
	
	//Nombre de supressions automatiques en mémoire
	public final int MemoryEvictionCount(){
		return memoryCache.evictionCount();
	}
	
	//Nombre d'accès avec succès en mémoire
	public final int MemoryHitCount(){
		return memoryCache.hitCount();
	}
	
	//Nombre d'accès manqués en mémoire
	public final int MemoryMissCount(){
		return memoryCache.missCount();
	}
	
	//Nombre d'éléments ajoutés en mémoire
	public final int MemoryPutCount(){
		return memoryCache.putCount();
	}
	
	//--------------------------Gestion du disque (LRU)
	
	//Dossier de travail
	public final String GetDirectory(){
		return diskCache.getDirectory().toString();
	}
	
	//Taille du cache utilisée sur le disque
	public final long DiskUsed(){
		return diskCache.size();
	}
	
	//Taille du cache libre sur le disque
	public final long DiskFree(){
		return diskCache.getMaxSize()-diskCache.size();
	}
	
	//Le cache disque est-il fermé?
	public final boolean IsClosed() throws IOException {
		return diskCache.isClosed();
	}
	
	//Fermeture du cache disque
	public final void CloseDiskCache() throws IOException {
		 diskCache.close();
	}
	
	//Fermeture et suppression du cache disque
	public final void CloseAndClearDiskCache() throws IOException {
		diskCache.delete();
	}
	
	//Purge du cache disque
	public final synchronized void ClearDiskCache() throws IOException {
		diskCache.delete();
		diskCache=DiskLruCache.open(diskCache.getDirectory(),diskCache.getMaxSize());
	}
	
	//Ajout d'une string au cache disque
	public final synchronized void PutStringOnDisk(String key,String value) throws IOException {
		DiskLruCache.Editor editor=diskCache.edit(key);
		try{
			editor.set(value);
		}
		finally {
			editor.commit();
			diskCache.flush();
		}
	}
	
	//Lecture d'une string depuis le cache disque
	public final synchronized String GetStringFromDisk(String key) throws IOException {
		
		//Ouverture du fichier du cache disque
		DiskLruCache.Snapshot snapshot=diskCache.get(key);
		// A missing key gives "" here, while the object and bitmap readers give null.
		if (snapshot==null) return "";
		try{
			return snapshot.getString();
		}
		//Fermeture du fichier cache disque
		finally{
			snapshot.close();
		}	
		
		
	}
	
	//Suppression d'un élément du cache disque
	public final synchronized boolean RemoveFromDisk(String key) throws IOException {
		
		return diskCache.remove(key);
		
	}
	
	//Est sur le disque?
	public final synchronized boolean IsOnDisk(String key){
		// This only tests for the file named key + ".0" in the cache directory, which is where
		// stream index 0 writes. The journal is not consulted.
		return new File(GetDirectory(),key+".0").exists();
	}

	//Ajout d'un bitmap au cache disque
	public final synchronized void PutBitmapOnDisk(String key,final CanvasWrapper.BitmapWrapper bitmap,String format,int quality) throws IOException {
		
		OutputStream out=null;
		DiskLruCache.Editor editor=diskCache.edit(key);
		boolean done=false;
		
		//Automatiquement exécuté à la fin
		try{
			out=new BufferedOutputStream(editor.newOutputStream(0),bufferSize);
			if (!bitmap.getObject().compress(Bitmap.CompressFormat.valueOf(format.toUpperCase()),quality,out)) throw new IOException("Error compressing bitmap (PutBitmapOnDisk)");    		
			out.flush();
			done=true;
		}
		//Libère le fichier et valide
		finally{
			// The stream is closed before commit, so buffered bytes reach the entry file first.
			// When compress throws or fails, the edit is aborted and the entry is left as it was.
			if (out!=null) out.close();
			if (done) editor.commit();
			else editor.abort();
			diskCache.flush();
		}
		
	}//PutBitmapOnDisk
	
	public final void PutBitmapOnDisk_Async(final BA ba,final String key,final CanvasWrapper.BitmapWrapper bitmap,final String format,final int quality,final String eventPrefix){
		BA.submitRunnable(new Runnable() {
			public final void run(){
				try {
					PutBitmapOnDisk(key,bitmap,format,quality);
					// The second event argument is false on success and true when the write
					// failed. The failure itself is stored as the last exception.
					ba.raiseEventFromDifferentThread(this,null,0, eventPrefix.toLowerCase()+"_putdone", (eventPrefix!=""),new Object[] {key,false});
				} catch (Exception e) {
					ba.setLastException(e);
					ba.raiseEventFromDifferentThread(this,null,0, eventPrefix.toLowerCase()+"_putdone", (eventPrefix!=""),new Object[] {key,true});
				}
			}
		},null,0);
	}//PutBitmapOnDisk_Async
	
	//Ajout d'un fichier au cache disque
	public final synchronized void CopyFileToDisk(String key,String dir,String filename) throws IOException {
		
		OutputStream out=null;
		InputStream in=null;
		DiskLruCache.Editor editor=diskCache.edit(key);
		boolean done=false;
		
		//Automatiquement exécuté à la fin
		try{
			
			//Ouverture fichier source
			
			//Dossier asset
			if (dir.toLowerCase().compareTo("assetsdir")==0){
				in=BA.applicationContext.getAssets().open(filename);
			}
			else{
				in=new FileInputStream(new File(dir,filename));
			}
			out=new BufferedOutputStream(editor.newOutputStream(0),bufferSize);
			
			byte[] buf = new byte[bufferSize]; 
			
			int len; 
			// read returns -1 at end of stream, and the loop stops on anything not positive.
			while ((len = in.read(buf)) > 0) { 
				out.write(buf, 0, len); 
			} 
			
			out.flush();
			done=true;
		}
		//Libère le fichier et valide
		finally{
			if (in!=null) in.close();
			if (out!=null) out.close();
			if (done) editor.commit();
			else editor.abort();
			diskCache.flush();
		}
		
	}//CopyFileToDisk
	
	public final void CopyFileToDisk_Async(final BA ba,final String key,final String dir,final String filename,final String eventPrefix){
		BA.submitRunnable(new Runnable() {
			public final void run(){
				try {
					CopyFileToDisk(key,dir,filename);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_copydone", (eventPrefix!=""),new Object[] {key,false});
				} catch (IOException ioe) {
					ba.setLastException(ioe);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_copydone", (eventPrefix!=""),new Object[] {key,true});
				}
			}
		},null,0);
	}//CopyFileToDisk_Async
	
	//Ajout d'un objet sérialisable au cache disque
	public final synchronized void PutObjectOnDisk(String key, Object obj) throws IOException,NotSerializableException {
		
		OutputStream out=null;
		DiskLruCache.Editor editor=diskCache.edit(key);
		boolean done=false;
		
		//Automatiquement exécuté à la fin
		try{
			out=new BufferedOutputStream(editor.newOutputStream(0),bufferSize);
			
			//Enregistrement objet
			ObjectOutputStream objOut=new ObjectOutputStream(out);
			objOut.writeObject(obj);
			objOut.flush();
			
			out.flush();
			done=true;
		}
		//Libère le fichier et valide
		finally{
			if (out!=null) out.close();
			if (done) editor.commit();
			else editor.abort();
			diskCache.flush();
		}
		
	}//PutObjectOnDisk
	
	public final void PutObjectOnDisk_Async(final BA ba,final String key,final Object obj,final String eventPrefix){
		BA.submitRunnable(new Runnable() {
			public final void run(){
				try {
					PutObjectOnDisk(key,obj);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_putdone", (eventPrefix!=""), new Object[] {key,false});
				} catch (Exception e) {
					ba.setLastException(e);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_putdone", (eventPrefix!=""), new Object[] {key,true});
				}
			}
		},null,0);
	}//PutObjectOnDisk_Async
	
	//Lecture d'un objet depuis le cache disque
	public final synchronized Object GetObjectFromDisk(String key) throws IOException,ClassNotFoundException {
		
		InputStream inputStream = null;
		
		//Ouverture du fichier du cache disque
		DiskLruCache.Snapshot snapshot=diskCache.get(key);
		if (snapshot==null) return null;
		
		//Lecture objet
		try{
			inputStream=new BufferedInputStream(snapshot.getInputStream(0),bufferSize);
			ObjectInputStream objIn=new ObjectInputStream(inputStream);
			return objIn.readObject();
		}
		
		//Fermeture du fichier cache disque
		finally{
			if (inputStream!=null) inputStream.close();
			snapshot.close();
		}	
		
	}//GetObjectFromDisk
	
	public final void GetObjectFromDisk_Async(final BA ba,final String key,final String eventPrefix){
		BA.submitRunnable(new Runnable() {
			public final void run(){
				Object result = null;
				try {
					result=GetObjectFromDisk(key);
				} catch (Exception e) {
					ba.setLastException(e);
				}
				// The event fires even on failure, and the result is then null, as it is for a
				// missing key.
				ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_getdone", (eventPrefix!=""), new Object[] {key,result});
			}
		},null,0);
	}//GetObjectFromDisk_Async
	
	//Lecture d'un bitmap depuis le cache disque
	public final synchronized Bitmap GetBitmapFromDisk(BA ba,String key,boolean colorReduction) throws IOException {
		
		InputStream inputStream = null;
		
		//Ouverture du fichier du cache disque
		DiskLruCache.Snapshot snapshot=diskCache.get(key);
		// Null is returned in three cases: a missing key, a failed decode and OutOfMemoryError.
		// The last two also set the last exception.
		if (snapshot==null) return null;
		
		//Lecture bitmap
		try{
			try{
				inputStream=new BufferedInputStream(snapshot.getInputStream(0),bufferSize);
				BitmapFactory.Options options=new BitmapFactory.Options();
				
				//Réduction du nombre de couleurs: RGB565 (2x plus léger en mémoire)
				if (colorReduction) options.inPreferredConfig=Bitmap.Config.RGB_565;
				
				Bitmap bitmap=BitmapFactory.decodeStream(inputStream,null,options);
				if (bitmap==null) {
					ba.setLastException(new java.lang.Exception("Error loading bitmap (GetBitmapFromDisk)"));
				}
				return bitmap;
			}
			catch(OutOfMemoryError err){
				ba.setLastException(new java.lang.Exception("Not enough memory (GetBitmapFromDisk)"));
				return null;
			} 
		}
		//Fermeture du fichier cache disque
		finally{
			// The stream is closed before the snapshot, on both normal return and error paths.
			if (inputStream!=null) inputStream.close();
			snapshot.close();
		}	
	}
	
	public final void GetBitmapFromDisk_Async(final BA ba,final String key,final boolean colorReduction,final String eventPrefix){
		BA.submitRunnable(new Runnable() {
			public final void run(){
				Bitmap result=null;
				try {
					result=GetBitmapFromDisk(ba,key,colorReduction);
				} catch (Exception e) {
					ba.setLastException(e);
				}
				ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_getdone", (eventPrefix!=""),new Object[] {key,result});
			}
		},null,0);
	}//GetBitmapFromDisk_Async
	
	
	//Lecture d'un bitmap depuis le cache mémoire, et en cas d'echec disque
	public final synchronized Bitmap GetBitmap(BA ba,String key,boolean updateMemory) throws IOException {
		
		Bitmap bitmap=null;
		
		//Si en cache mémoire
		if (IsInMemory(key)){
			Common.Log("From memory cache: "+key);
			bitmap=GetBitmapFromMemory(key);
		}
		else{
			if (updateMemory){
				// Disk reads always decode at full colour here (colorReduction false), so what
				// goes into memory is ARGB.
				bitmap=GetBitmapFromDisk(ba,key,false);
				Common.Log("From disk cache: "+key);
				
				//Ajout au cache mémoire
				if (bitmap!=null) memoryCache.put(key, bitmap);
			}
			else bitmap=GetBitmapFromDisk(ba,key,false);
		}
		return bitmap;
	}//GetBitmap
	
	//Lecture depuis le cache mémoire ou disque, asynchrone
	public final void GetBitmap_Async(final BA ba,final String key,final boolean updateMemory,final String eventPrefix) throws IOException {
		
		//Si en cache mémoire
		if (IsInMemory(key)){
			Bitmap bitmap=GetBitmapFromMemory(key);
			ba.raiseEvent2(this, false, eventPrefix.toLowerCase(BA.cul)+"_getdone", (eventPrefix!=""), key, bitmap);
		}
		else{
			BA.submitRunnable(new Runnable() {
				public final void run(){
					Bitmap bitmap1 = null;
					try {
						bitmap1=GetBitmapFromDisk(ba,key,false);
						
						//Ajout au cache mémoire
						if ((updateMemory)&&(bitmap1!=null)) memoryCache.put(key, bitmap1);
					} 
					catch (Exception e) {
						ba.setLastException(e);
					}
					
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul)+"_getdone", (eventPrefix!=""),new Object[] {key,bitmap1});
				}
			},null,0);
		}
	}//GetBitmap_Async
	
	//Liste des éléments sur le disque avec date de dernière modification et taille
	public final synchronized Map DiskList(){
		Map diskList=new Map();
		diskList.Initialize();
		
		File Journal=new File(GetDirectory(),"journal");
		
		// Map keys are full file paths, and values are {last modified in ms, length in bytes}. The
		// journal file is excluded by exact path match.
		for (File f:diskCache.getDirectory().listFiles()){
			
			//Filtre sur journal
			if (f.toString().compareTo(Journal.toString())!=0){
				Object[] data={f.lastModified(),f.length()};
				diskList.Put(f.toString(),data);
			}
		}
		
		return diskList;
	}//DiskList
	
	//Journal du cache disque
	public final synchronized List DiskJournal() throws IOException{
		List list=new List();
		list.Initialize();
		
		File file=new File(diskCache.getDirectory(),"journal");
		BufferedReader reader=new BufferedReader(new FileReader(file));
		
		// Every journal line is returned as is, in file order.
		while(true) {
			String line=reader.readLine();
			if (line==null) break;
			else list.Add(line);
		}
		
		reader.close();
		
		return list;
	}//DiskJournal
	
	//---------------------Accesseurs

	public int getBufferSize() {
		return bufferSize;
	}
  
	public synchronized void setBufferSize(int Size) {
		bufferSize = Size;
	}
	
	public long getMaxMemory(){
		return Runtime.getRuntime().maxMemory();
	}
	
	public long getFreeMemory(){
		Runtime rt=Runtime.getRuntime();
		long maxMemory=rt.maxMemory();
		long allocatedMemory=rt.totalMemory();
		long freeMemory=rt.freeMemory();
		
		//Mémoire libre pour l'application; en dessous de l'API 11, le tas natif alloué est aussi déduit
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// The headroom is the heap limit minus the heap in use. With max 64 MB, total 40 MB
			// and free 10 MB, this gives 64 - 40 + 10 = 34 MB.
			return Math.max(0,maxMemory-allocatedMemory+freeMemory);
		}else{
			// Clamped at 0 so that a large native heap cannot yield a negative size.
			return Math.max(0,maxMemory-allocatedMemory+freeMemory-Debug.getNativeHeapAllocatedSize());
		}
		
	}//getFreeMemory
	
}//Cache
//******************************************************************************
